/*
 * Drives the app's first start, login and password-reset screens under Robolectric, against a
 * Backend created fresh for each test and stopped after it. launch builds whatever activity the
 * manifest's launcher entry names, so the tests follow the manifest rather than a fixed class.
 * nextStarted pops the next intent an activity started, so successive calls see each started
 * screen once and in order. Preferences written by one step, the consent flag and the token, steer
 * the routing of the next launch within the same test.
 */
package com.telrirex.aii

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocationClient
import com.telrirex.aii.activity.ForgetPwdActivity
import com.telrirex.aii.activity.LoginActivity
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.myselfview.ProtocolTextView
import library.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class StartAndAccountTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend()
    }

    @After
    fun tearDown() = backend.stop()

    /** The activity the manifest's launcher entry starts. */
    private fun launch(): AppCompatActivity {
        // The !! fails the test at once if the manifest declares no launcher activity for the
        // package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // setup() takes the activity through create, start and resume, so anything it shows on
        // start is already up when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Robolectric removes the intent it returns, so a second call gives the next started activity,
     * or null when none is queued.
     */
    private fun nextStarted(from: AppCompatActivity): Intent? = shadowOf(from).nextStartedActivity

    @Test
    fun firstStartAsksConsentThenRoutesByToken() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agreement_name).performClick()
        // The agreement link opens the web page while the dialog stays open; its intent is taken
        // here, so the Login intent checked later is the next one in the queue.
        assertEquals(PageWebViewActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        dialog.findViewById<View>(R.id.tv_refuse).performClick()
        // Refusing once does not close the dialog; it only reveals the exit choice, and the user
        // can still agree.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_exit).visibility)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        // The agree click's follow-up work is posted to the main looper; running it now is what
        // makes the consent flag and the Login start visible below.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("1", PreferenceUtils.get(app, "isProtocolAgreed", "0"))
        AMapLocationClient(app)   // the location SDK was given its privacy terms: it refuses a client before
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)

        // With consent already stored as "1" and a token saved, the second launch is expected to
        // route to Main.
        PreferenceUtils.put(app, "token", "stub-token-10001")
        val again = launch()
        var next: Intent? = null
        // Routing on this launch is not done by the time setup returns, so the intent is captured
        // inside the wait condition; it can't be fetched again afterwards because nextStarted
        // consumes it.
        awaitMain { nextStarted(again)?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun loginNeedsTheAgreementBoxThenOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<View>(R.id.bt_login)
        // The login button stays disabled until both the phone and password fields hold text.
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.et_name).setText("13800138000")
        login.findViewById<EditText>(R.id.et_pwd).setText("Test@1234")
        assertTrue(button.isEnabled)
        button.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // With the agreement box unchecked, the click only shows this toast and no token is
        // stored.
        assertEquals("请勾选同意后再登录", ShadowToast.getTextOfLatestToast())
        assertEquals("", PreferenceUtils.get(app, "token", ""))

        // Checking the box and clicking again sends the login to the backend; success stores a
        // token and opens Main.
        login.findViewById<ProtocolTextView>(R.id.protocolBox).isChecked = true
        button.performClick()
        var next: Intent? = null
        awaitMain { nextStarted(login)?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(PreferenceUtils.get(app, "token", "").isNotEmpty())
    }

    @Test
    fun forgotPasswordTakesThreeStepsAndAMismatchResetsTheForm() {
        val activity = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.et_phone, "13800138000")
        activity.findViewById<View>(R.id.mb_get_pic_code).performClick()
        // The captcha image only becomes visible once the backend's answer arrives, hence the
        // wait.
        awaitMain { activity.findViewById<View>(R.id.iv_pic_code).visibility == View.VISIBLE }

        type(R.id.et_pic_phone, "1234")
        activity.findViewById<View>(R.id.mb_get_code).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == app.getString(R.string.forget_pwd_sms_sent) }
        // Once the SMS is sent, the code button stays disabled.
        assertFalse(activity.findViewById<View>(R.id.mb_get_code).isEnabled)

        type(R.id.et_code, "123456")
        type(R.id.et_pwd, "New@1234")
        type(R.id.et_pwd_confirm, "Other@1234")
        activity.findViewById<View>(R.id.bt_confirm).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast())
        // A password mismatch clears the form, as the empty code field shows, so every field is
        // typed again below.
        assertEquals("", activity.findViewById<TextView>(R.id.et_code).text.toString())

        type(R.id.et_pic_phone, "1234")
        type(R.id.et_code, "123456")
        type(R.id.et_pwd, "New@1234")
        type(R.id.et_pwd_confirm, "New@1234")
        activity.findViewById<View>(R.id.bt_confirm).performClick()
        // A matching pair completes the reset, and the screen finishes itself.
        awaitMain { activity.isFinishing }
        assertEquals(app.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast())
    }
}
