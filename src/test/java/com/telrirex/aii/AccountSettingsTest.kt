package com.telrirex.aii

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.open.hule.library.view.UpdateDialog
import com.telrirex.aii.activity.ChangePwdActivity
import com.telrirex.aii.activity.HotFixConfigActivity
import com.telrirex.aii.activity.LoginActivity
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.SettingsActivity
import library.PreferenceUtils
import library.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

/** Change password, log out, the settings rows, re-login on a refused token, version check. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = backend.server.data().getAsJsonArray("users")[0].asJsonObject

    @Before
    fun setUp() {
        backend = Backend()
    }

    @After
    fun tearDown() = backend.stop()

    /** The session a login leaves behind, with the stand-in's pre-issued token (or [token]). */
    private fun signedIn(token: String = "stub-token-10001") {
        UserSession.UserProfile.token = token
        UserSession.UserProfile.phone = user["mobile"].asString
        UserSession.UserProfile.userId = user["userId"].asString
        UserSession.UserProfile.name = user["name"].asString
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity!!
        assertEquals(cls.name, next.component!!.className)
        return open(cls, next)
    }

    private fun awaitStarted(from: Activity): Intent {
        var next: Intent? = null
        awaitMain { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun shown(cond: (Dialog) -> Boolean) = ShadowDialog.getShownDialogs().filter(cond)

    @Test
    fun changePasswordNeedsTheSmsCodeAndTheRightOldPassword() {
        signedIn()
        val settings = open(SettingsActivity::class.java)
        settings.findViewById<View>(R.id.rl_change_pwd).performClick()
        val screen = follow(settings, ChangePwdActivity::class.java)
        fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

        screen.findViewById<View>(R.id.mb_get_code).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == app.getString(R.string.forget_pwd_sms_sent) }
        assertFalse(screen.findViewById<View>(R.id.mb_get_code).isEnabled)
        val code = backend.server.data().getAsJsonObject("runtime")["smsCode"].asString

        type(R.id.et_code, code)
        type(R.id.et_old_pwd, "Wrong@0000")
        type(R.id.et_pwd, "New@5678")
        type(R.id.et_pwd_confirm, "New@5678")
        screen.findViewById<View>(R.id.bt_confirm).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(screen.isFinishing)

        type(R.id.et_old_pwd, "Test@1234")
        screen.findViewById<View>(R.id.bt_confirm).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(app.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast())
        assertEquals("New@5678", user["password"].asString)
    }

    @Test
    fun exitLogsOutClosesEveryScreenAndTheNextStartGoesToLogin() {
        signedIn()
        val below = open(SettingsActivity::class.java)
        val settings = open(SettingsActivity::class.java)
        settings.findViewById<View>(R.id.mb_exit).performClick()
        val next = awaitStarted(settings)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(settings.isFinishing && below.isFinishing)
        assertEquals("", PreferenceUtils.get(app, "token", ""))
        assertEquals("", UserSession.UserProfile.token)
        assertFalse(backend.server.data().getAsJsonObject("tokens").has("stub-token-10001"))

        PreferenceUtils.put(app, "isProtocolAgreed", "1")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = open(Class.forName(launch.component!!.className) as Class<AppCompatActivity>, launch)
        assertEquals(LoginActivity::class.java.name, awaitStarted(splash).component!!.className)
    }

    @Test
    fun settingsRowsOpenNotificationSettingsWebPagesAndTheHiddenHotFixSwitch() {
        signedIn()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = controller.get()
        val switch = settings.findViewById<ImageView>(R.id.iv_switch)
        assertEquals(R.mipmap.switch_on, shadowOf(switch.drawable).createdFromResId)
        switch.performClick()
        val notify = shadowOf(settings).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.action)
        assertEquals(app.packageName, notify.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        controller.pause().resume()
        assertEquals(R.mipmap.switch_off, shadowOf(switch.drawable).createdFromResId)

        val pages = listOf(R.id.rl_person_list, R.id.rl_third_list, R.id.rl_third_dir).map { row ->
            settings.findViewById<View>(row).performClick()
            val page = shadowOf(settings).nextStartedActivity
            assertEquals(PageWebViewActivity::class.java.name, page.component!!.className)
            page.getStringExtra(PageWebViewActivity.URL_KEY)!!
        }
        assertEquals(listOf("personInfoList", "sharedList", "thirdSdk"), pages.map { it.substringAfterLast('/') })

        val title = settings.findViewById<View>(R.id.mTitleBar)
        repeat(7) { title.performClick() }
        assertEquals(null, shadowOf(settings).nextStartedActivity)
        title.performClick()
        val before = UserSession.ServerConfig.openHotFixDev
        val hotFix = follow(settings, HotFixConfigActivity::class.java)
        hotFix.findViewById<View>(R.id.iv_switch).performClick()
        assertTrue(hotFix.isFinishing)
        assertNotEquals(before, UserSession.ServerConfig.openHotFixDev)
    }

    @Test
    fun refusedTokenShowsTheReLoginDialogOnceAndLeadsToLogin() {
        signedIn("acc2-token-the-server-no-longer-knows")
        val main = open(MainActivity::class.java)
        awaitMain { shown { it.findViewById<View>(R.id.tv_ok) != null }.isNotEmpty() }
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val dialogs = shown { it.findViewById<View>(R.id.tv_ok) != null }
        assertEquals(1, dialogs.size)
        dialogs[0].findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(dialogs[0].isShowing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertEquals("", PreferenceUtils.get(app, "token", ""))
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndInstallsTheDownloadedPackage() {
        signedIn()
        backend.server.data().getAsJsonObject("appVersion").addProperty("versionCode", 2)
        backend.server.data().getAsJsonObject("appVersion").addProperty("versionName", "1.1.0")
        open(MainActivity::class.java)
        awaitMain { shown { it is UpdateDialog }.isNotEmpty() }
        val dialog = shown { it is UpdateDialog }.single()
        assertEquals("1.1.0", dialog.findViewById<android.widget.TextView>(R.id.tvVersion).text.toString())
        dialog.findViewById<View>(R.id.btnUpdateNow).performClick()
        var install: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val apk = File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), app.packageName + ".apk")
        ZipFile(apk).use { assertTrue(it.getEntry("README.txt") != null) }

        // The installed version again: no prompt, and the check removes the downloaded package.
        backend.server.data().getAsJsonObject("appVersion").addProperty("versionCode", 1)
        open(MainActivity::class.java)
        awaitMain { !apk.exists() }
        assertEquals(1, shown { it is UpdateDialog }.size)
    }
}
