/*
 * Runs a three-step password reset: load an image verification code for the entered phone, request
 * an SMS code with that phone and image code, then submit the phone, new password and SMS code.
 * Each request goes through PersonalViewModel and returns a LiveData that is observed with this
 * activity as lifecycle owner. The countdown on the SMS button is the only state kept between
 * steps. It starts after an SMS is sent and is cancelled when a new image code arrives or the
 * screen is destroyed. Failed steps loop back to fetching a fresh image code.
 */
package com.telrirex.aii.activity

import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.telrirex.aii.R
import com.telrirex.aii.base.activity.BaseMVTitleActivity
import com.telrirex.aii.model.VerifyCodeModel
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.telrirex.aii.widget.titlebar.TitleBar
import com.google.android.material.button.MaterialButton

import library.ImageUtils
import library.ToastUtil
import library.VerifyCodeTimer

class ForgetPwdActivity : BaseMVTitleActivity<PersonalViewModel>() {

    /**
     * Null until the first SMS send succeeds, and replaced on each later success.
     */
    private var countDownTimer: VerifyCodeTimer? = null

    override fun getContentLayout() = R.layout.activity_forget_pwd

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).setTitleRes(R.string.forget_pwd)
        // The button and the image both fetch a code, so tapping the shown image reloads it.
        findViewById<MaterialButton>(R.id.mb_get_pic_code).setOnClickListener { onGetPicCodeClicked(it) }
        findViewById<AppCompatImageView>(R.id.iv_pic_code).setOnClickListener { onPicCodeImageClicked(it) }
        findViewById<MaterialButton>(R.id.mb_get_code).setOnClickListener { onGetSmsCodeClicked(it) }
        findViewById<MaterialButton>(R.id.bt_confirm).setOnClickListener { onConfirmClicked(it) }
    }

    private fun onConfirmClicked(view: View) = submitForgotPwd()

    private fun onGetSmsCodeClicked(view: View) = requestSmsCode()

    private fun onPicCodeImageClicked(view: View) = requestPicVerifyCode()

    private fun onGetPicCodeClicked(view: View) = requestPicVerifyCode()

    /**
     * The phone is trimmed, so a phone made only of spaces counts as empty and sends no request.
     */
    private fun requestPicVerifyCode() {
        val phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtil.showRes(R.string.toast_phone)
            return
        }
        mViewModel.getPicVerifyCode(phone).observe(this, Observer { onPicCodeLoaded(it) })
    }

    private fun onPicCodeLoaded(model: VerifyCodeModel) {
        // After the first load the button is hidden for good, and later refreshes come only from
        // tapping the image.
        findViewById<MaterialButton>(R.id.mb_get_pic_code).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_pic_code).visibility = View.VISIBLE
        // model.code is turned into a bitmap by ImageUtils.stringToBitmap.
        findViewById<AppCompatImageView>(R.id.iv_pic_code)
            .setImageBitmap(ImageUtils.stringToBitmap(model.code))

        // A new image code ends any running countdown and restores the SMS button's label and
        // enabled state, so the user can ask for an SMS again with the new code.
        countDownTimer?.cancel()
        findViewById<MaterialButton>(R.id.mb_get_code).text = getString(R.string.get_code)
        findViewById<MaterialButton>(R.id.mb_get_code).isEnabled = true
    }

    private fun requestSmsCode() {
        val phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
        val picCode = findViewById<AppCompatEditText>(R.id.et_pic_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtil.showRes(R.string.toast_phone)
            return
        }
        if (picCode.isEmpty()) {
            ToastUtil.showRes(R.string.toast_verifyCode)
            return
        }
        // Both phone and image code must be non-empty, and the phone is checked first.
        mViewModel.sendForgotPwdSms(phone, picCode).observe(this, Observer { onSmsSentResult(it) })
    }

    private fun onSmsSentResult(success: Boolean) {
        if (success) {
            ToastUtil.showRes(R.string.forget_pwd_sms_sent)
            // 60000L is 60 seconds of countdown on the SMS button.
            countDownTimer = VerifyCodeTimer(findViewById<MaterialButton>(R.id.mb_get_code), 60000L)
            countDownTimer?.start()
        } else {
            // On failure a new image code is loaded, which in turn resets the SMS button through
            // onPicCodeLoaded.
            requestPicVerifyCode()
        }
    }

    private fun submitForgotPwd() {
        val phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
        val picCode = findViewById<AppCompatEditText>(R.id.et_pic_phone).text.toString().trim()
        val smsCode = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()
        val newPwd = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString().trim()
        val confirmPwd = findViewById<AppCompatEditText>(R.id.et_pwd_confirm).text.toString().trim()

        // Checks run in field order and stop at the first empty one. For example, with a phone
        // given and the image code blank, only the image-code toast is shown.
        if (phone.isEmpty()) {
            ToastUtil.showRes(R.string.toast_phone)
            return
        }
        if (picCode.isEmpty()) {
            ToastUtil.showRes(R.string.toast_image_verify_code)
            return
        }
        if (smsCode.isEmpty()) {
            ToastUtil.showRes(R.string.login_toast_verifyCode)
            return
        }
        if (newPwd.isEmpty()) {
            ToastUtil.showRes(R.string.new_pwd)
            return
        }
        if (confirmPwd.isEmpty()) {
            ToastUtil.showRes(R.string.confirm_pwd)
            return
        }
        // The passwords are compared after trimming, so values that differ only by outer spaces
        // match.
        if (newPwd != confirmPwd) {
            ToastUtil.showRes(R.string.password_mismatch)
            resetForm()
            return
        }

        mViewModel.forgotPwd(phone, newPwd, smsCode).observe(this, Observer {
            onForgotPwdResult(it)
        })
    }

    /**
     * Success closes the screen. Failure keeps the phone but clears the other fields and loads a
     * new image code.
     */
    private fun onForgotPwdResult(success: Boolean) {
        if (success) {
            ToastUtil.showRes(R.string.modify_pwd_success)
            finish()
        } else {
            resetForm()
        }
    }

    /**
     * The image code is requested first. If the phone is empty, that shows a toast, but the fields
     * below are still cleared.
     */
    private fun resetForm() {
        requestPicVerifyCode()
        findViewById<AppCompatEditText>(R.id.et_pic_phone).setText("")
        findViewById<AppCompatEditText>(R.id.et_code).setText("")
        findViewById<AppCompatEditText>(R.id.et_pwd).setText("")
        findViewById<AppCompatEditText>(R.id.et_pwd_confirm).setText("")
    }

    /**
     * Stops the countdown so it no longer updates the button once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
