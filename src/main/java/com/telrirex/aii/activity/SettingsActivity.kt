/*
 * Settings screen whose rows each open something else: a password change activity, the system
 * notification settings, a web page through PageWebViewActivity.openPage, or a logout dialog. The
 * exit button asks the view model to log out. On any reported result, restartToLogin clears the
 * session state and starts the login screen in a new task. Repeated taps on the title bar open a
 * hot-fix configuration screen. onResume redraws the notification switch from the system setting
 * each time the screen comes back to the front.
 */
package com.telrirex.aii.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import com.telrirex.aii.R
import com.telrirex.aii.base.activity.BaseMVTitleActivity
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.telrirex.aii.widget.titlebar.TitleBar
import com.google.android.material.button.MaterialButton
import android.webkit.CookieManager
import com.telrirex.aii.App
import com.telrirex.aii.media.audiorecord.AudioRecordService
import library.ActivityStack
import library.ConfirmDialog
import library.LocationService
import library.SettingsLauncher
import library.UserSession

class SettingsActivity : BaseMVTitleActivity<PersonalViewModel>() {
    override fun getContentLayout() = R.layout.activity_settings


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }

        /**
         * Tears the session down in order: stored credentials and cached user info, location
         * updates, audio recording, then all cookies. It then finishes every activity on the stack
         * and launches login. Because context may be any Context, the login intent needs
         * FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires; CLEAR_TOP
         * is added on top.
         */
        fun restartToLogin(context: Context) {
            UserSession.clearCredentials()
            App.userInfo = null
            LocationService.getInstance().stopLocation()
            AudioRecordService.stop(context)
            // Passing null means there is no callback, so login starts without waiting for the
            // removal to finish.
            CookieManager.getInstance().removeAllCookies(null)
            ActivityStack.getInstance().finishAllActivities()
            val loginIntent = Intent(context, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(loginIntent)
        }
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).setTitleRes(R.string.settings_title)
        findViewById<TitleBar>(R.id.mTitleBar).setOnClickListener { v: View ->
            onTitleBarClicked(
                v
            )
        }
        findViewById<RelativeLayout>(R.id.rl_change_pwd).setOnClickListener { v: View ->
            onChangePwdClicked(
                v
            )
        }
        findViewById<AppCompatImageView>(R.id.iv_switch).setOnClickListener { v: View ->
            onSwitchClicked(
                v
            )
        }
        findViewById<MaterialButton>(R.id.mb_exit).setOnClickListener { v: View ->
            onExitClicked(
                v
            )
        }
        findViewById<RelativeLayout>(R.id.rl_logout).setOnClickListener { v: View ->
            onLogoutClicked(
                v
            )
        }

        findViewById<RelativeLayout>(R.id.rl_person_list).setOnClickListener { v: View ->
            onPersonListClicked(
                v
            )
        }
        findViewById<RelativeLayout>(R.id.rl_third_list).setOnClickListener { v: View ->
            onThirdShareListClicked(
                v
            )
        }
        findViewById<RelativeLayout>(R.id.rl_third_dir).setOnClickListener { v: View ->
            onThirdSdkClicked(v)
        }

    }

    /**
     * Counts title bar taps toward the hot-fix screen. It lives only as long as this activity
     * instance.
     */
    private var clickCount = 0

    //实现热修复
    private fun onTitleBarClicked(view: View) {
        if ("develop" != "master" && "qa" != "master" && "beta" != "master") {
            // Taps one to seven raise the count to 7. The eighth tap opens HotFixConfigActivity
            // and resets the count to 0, so every eighth tap after that opens it again.
            if (clickCount >= 7) {
                clickCount = 0
                val intent = Intent(this, HotFixConfigActivity::class.java)
                startActivity(intent)
            } else {
                clickCount++
            }
        }
    }

    private fun onChangePwdClicked(view: View) {
        val intent = Intent(this, ChangePwdActivity::class.java)
        startActivity(intent)
    }

    private fun onSwitchClicked(view: View) {
        // The switch icon is not changed here; onResume redraws it when the user comes back from
        // the system settings.
        SettingsLauncher.openNotificationSettings(this)
    }

    private fun onExitClicked(view: View) {
        performLogout()
    }

    private fun onLogoutClicked(view: View) {
        showLogoutDialog()
    }

    private fun onPersonListClicked(view: View) {
        PageWebViewActivity.openPage(
            this, "https://app.example/hybrid" + "/h5/personInfoList", ""
        )
    }

    private fun onThirdShareListClicked(view: View) {
        PageWebViewActivity.openPage(
            this, "https://portal.example/h5/#/sharedList", "第三方信息共享清单"
        )
    }

    private fun onThirdSdkClicked(view: View) {
        PageWebViewActivity.openPage(
            this, "https://portal.example/h5/#/thirdSdk", "第三方sdk目录"
        )
    }

    private fun performLogout() {
        // onLogoutResult runs for each value the returned LiveData emits while this activity is at
        // least started.
        mViewModel.logout().observe(this, Observer { result: Boolean ->
            onLogoutResult(
                result
            )
        })
    }

    private fun onLogoutResult(result: Boolean) {
        // The result is not checked: true and false both end in restartToLogin.
        restartToLogin(this)
    }

    private fun showLogoutDialog() {
        val builder = ConfirmDialog.Builder(this)
        builder.setTitle(getString(R.string.personal_logout))
        builder.setMessage(getString(R.string.personal_logout_content))
        builder.setCancelOnTouchOutside(true)
        val dialog = builder.build()
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        val iv_switch = findViewById<AppCompatImageView>(R.id.iv_switch)
        // The setting is read fresh on every resume, so a change made in the system settings shows
        // up on return.
        iv_switch.setImageResource(
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) R.mipmap.switch_on else R.mipmap.switch_off
        )
    }

}
