/*
 * Reads four fields and checks them in order: the code, the old password, the new one, the
 * confirmation, then whether the last two match. It stops at the first failure with a toast, and
 * only then asks PersonalViewModel to change the password. The SMS button asks the view model for
 * a code. When that LiveData emits, a 60-second countdown runs on the button, and onDestroy
 * cancels it.
 */
package com.telrirex.aii.activity

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.telrirex.aii.R
import com.telrirex.aii.base.activity.BaseMVTitleActivity
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.telrirex.aii.widget.titlebar.TitleBar
import com.google.android.material.button.MaterialButton

import library.ToastUtil
import library.UserSession
import library.VerifyCodeTimer

/**
 * Password change for the signed-in user: an SMS code sent to the stored phone, the old password
 * and the new one twice.
 */
class ChangePwdActivity : BaseMVTitleActivity<PersonalViewModel>() {

    private var countDownTimer: VerifyCodeTimer? = null

    override fun getContentLayout() = R.layout.activity_change_pwd

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).setTitleRes(R.string.change_pwd_title)
        findViewById<MaterialButton>(R.id.mb_get_code).setOnClickListener { requestSmsCode() }
        findViewById<MaterialButton>(R.id.bt_confirm).setOnClickListener { submitModifyPwd() }
    }

    private fun requestSmsCode() {
        // The phone comes from UserSession rather than from an input, so the code always goes to
        // the stored number. Every emission shows the toast and starts a new timer.
        mViewModel.sendSmsCode(UserSession.UserProfile.phone).observe(this, Observer {
            ToastUtil.showRes(R.string.forget_pwd_sms_sent)
            // 60000 ms is the 60 seconds shown on the button.
            countDownTimer = VerifyCodeTimer(findViewById<MaterialButton>(R.id.mb_get_code), 60000L)
            countDownTimer?.start()
        })
    }

    private fun submitModifyPwd() {
        // trim() makes input of only spaces count as empty, so it is rejected below.
        val smsCode = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()
        val oldPwd = findViewById<AppCompatEditText>(R.id.et_old_pwd).text.toString().trim()
        val newPwd = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString().trim()
        val confirmPwd = findViewById<AppCompatEditText>(R.id.et_pwd_confirm).text.toString().trim()

        if (smsCode.isEmpty()) {
            ToastUtil.showRes(R.string.login_toast_verifyCode)
            return
        }
        if (oldPwd.isEmpty()) {
            ToastUtil.showRes(R.string.old_pwd)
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
        // Example: "abc1" against "abc2" stops here, and no request is sent.
        if (newPwd != confirmPwd) {
            ToastUtil.showRes(R.string.password_mismatch)
            return
        }

        // A false result leaves the screen open, and no message is shown for it here.
        mViewModel.modifyPwd(smsCode, oldPwd, newPwd).observe(this, Observer { success ->
            if (success) {
                ToastUtil.showRes(R.string.modify_pwd_success)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
