/*
 * Login screen that prefills the phone from preferences and enables the login button only when
 * both phone and password are non-empty. Login also requires the protocol checkbox and records the
 * agreement before calling PersonalViewModel.login. MainActivity opens on success. The
 * forgot-password link leads to ForgetPwdActivity.
 */
package com.telrirex.aii.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.telrirex.aii.App
import com.telrirex.aii.R
import com.telrirex.aii.base.activity.BaseMVActivity
import com.telrirex.aii.myselfview.ProtocolTextView
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.google.android.material.button.MaterialButton

import library.PreferenceUtils
import library.StringCodec
import library.ToastUtil

class LoginActivity : BaseMVActivity<PersonalViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        var phone = ""
        // Returns an empty string when no phone has been stored.
        val cache = PreferenceUtils.get(this, "phone", "")
        // The stored phone is either plain (11 digits) or encrypted
        if (StringCodec.decode(cache) != null) {
            // An 11-character value is used as stored, and any other value is replaced by its
            // decoded form. When decode returns null, the field stays empty, even for an
            // 11-character value.
            phone = if (cache.length == 11) cache else StringCodec.decode(cache) ?: ""
        }
        findViewById<AppCompatEditText>(R.id.et_name).setText(phone)
        // Puts the cursor after the prefilled phone.
        findViewById<AppCompatEditText>(R.id.et_name).setSelection(phone.length)

        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener { onForgetPwdClicked(it) }
        findViewById<MaterialButton>(R.id.bt_login).setOnClickListener { onLoginClicked(it) }
        findViewById<AppCompatImageView>(R.id.iv_logo).setOnClickListener { onLogoClicked(it) }

        // Each watcher reads the other field's current text, so the button reflects both. For
        // example, typing a phone while the password is empty keeps the button disabled.
        findViewById<AppCompatEditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton(s.toString(), findViewById<AppCompatEditText>(R.id.et_pwd).text.toString())
            }
        })

        findViewById<AppCompatEditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton(findViewById<AppCompatEditText>(R.id.et_name).text.toString(), s.toString())
            }
        })
    }

    private fun onLogoClicked(view: View) {
        // Base URL config is only offered in develop, qa and beta builds; this build is master
        if ("develop" == "master" || "qa" == "master" || "beta" == "master") {
            startActivity(Intent(this, ConfigBaseUrlActivity::class.java))
        }
    }

    private fun onLoginClicked(view: View) {
        attemptLogin()
    }

    private fun onForgetPwdClicked(view: View) {
        startActivity(Intent(this, ForgetPwdActivity::class.java))
    }

    /**
     * Tint and enabled state change together, so the grey colour always goes with a button that
     * can't be tapped.
     */
    private fun updateLoginButton(username: String, password: String) {
        val enabled = username.isNotEmpty() && password.isNotEmpty()
        findViewById<MaterialButton>(R.id.bt_login).backgroundTintList =
            ColorStateList.valueOf(
                if (enabled) ContextCompat.getColor(
                    this,
                    R.color.color_d70036
                ) else ContextCompat.getColor(this, R.color.color_e6e6e6)
            )
        findViewById<MaterialButton>(R.id.bt_login).isEnabled = enabled
    }

    /**
     * Uses the decor view's window token, so the keyboard hides no matter which view has focus.
     */
    private fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    private fun attemptLogin() {
        // With the box unchecked, the keyboard is hidden, a prompt is shown, and no request is
        // sent.
        if (!findViewById<ProtocolTextView>(R.id.protocolBox).isChecked) {
            hideKeyboard()
            ToastUtil.showText("请勾选同意后再登录")
            return
        } else {
            //记录已同意协议
            PreferenceUtils.put(this, "isProtocolAgreed", "1")
        }

        // Unlike the reset screen, these values are sent without trimming.
        val phone = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
        val password = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString()

        // App.instance.initDelay runs on every attempt before the login request.
        App.instance.initDelay()

        mViewModel.login(phone, password).observe(this, Observer { onLoginResult(it) })
    }

    /**
     * On failure nothing happens here, so the user stays on the login screen.
     */
    private fun onLoginResult(success: Boolean) {
        if (success) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
