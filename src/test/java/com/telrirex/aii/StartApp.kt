/*
 * Runs the whole app once as a console walk-through instead of asserting anything. The server and
 * the camera registration come first. Each screen change then goes through follow, which spins the
 * main looper until the current activity starts another and then builds and prints that one. print
 * lists every visible, non-blank text of a screen. The try/finally stops the server even when a
 * screen throws.
 */
package com.telrirex.aii

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.telrirex.aii.myselfview.ProtocolTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubdevice.BackCamera
import stubdevice.BackCameraImage
import stubdevice.BackCameraSession
import stubdevice.DisplaySurfaceView
import stubdevice.Microphone
import stubserver.StubServer

/**
 * The start command (README): the stand-in backend on -Dstub.port (default 8089, where the app's
 * default server address points), then the app from the manifest's launcher under Robolectric.
 * It agrees to the privacy dialog as a new user would, prints each screen it reaches, and with
 * -Dlogin=PHONE:PASSWORD logs in from LoginActivity. The host has the device stand-ins in stubs/device:
 * the back camera, the display's surfaces and the microphone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackCameraSession::class, BackCameraImage::class, DisplaySurfaceView::class, Microphone::class])
class StartApp {
    @Test
    fun start() {
        // Integer.getInteger falls back to 8089 when stub.port is unset or not a number.
        val server = StubServer(Integer.getInteger("stub.port", 8089)).start()
        BackCamera.register()
        try {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            var activity: Activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            print(activity)
            // When no dialog is showing, the agree step is skipped and the walk goes straight on.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                println("privacy dialog: agree")
                it.findViewById<View>(R.id.tv_agree).performClick()
            }
            activity = follow(activity)
            val login = System.getProperty("login")
            // The login property is used only if follow ended on LoginActivity, matched by simple
            // class name; on any other screen it is ignored.
            if (login != null && activity.javaClass.simpleName == "LoginActivity") {
                // limit = 2 keeps any later colons in the password, so "13800138000:a:b" gives the
                // password "a:b"; a value without a colon yields one part, and the destructuring
                // throws.
                val (phone, password) = login.split(":", limit = 2)
                activity.findViewById<EditText>(R.id.et_name).setText(phone)
                activity.findViewById<EditText>(R.id.et_pwd).setText(password)
                activity.findViewById<ProtocolTextView>(R.id.protocolBox).isChecked = true
                activity.findViewById<View>(R.id.bt_login).performClick()
                activity = follow(activity)
            }
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper until [from] starts another activity (or 15 s pass), then shows it. */
    private fun follow(from: Activity): Activity {
        // This is a wall-clock deadline of 15000 ms; with 20 ms sleeps between rounds that is at
        // most about 750 rounds of idling the main looper, which gives background threads time to
        // post their results.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Taking the intent removes it from the queue, so a screen is never built twice from
            // one start.
            val next = shadowOf(from).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                // The new activity is built from the started intent itself, so its extras reach it
                // as the app set them.
                return Robolectric.buildActivity(cls, next).setup().get().also { print(it) }
            }
            Thread.sleep(20)
        }
        // On timeout the caller keeps the same activity, and the walk simply ends there.
        return from
    }

    private fun print(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (v.visibility != View.VISIBLE) return
            // Each text is flattened to one line and cut to 60 characters.
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().replace("\n", " ").take(60))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("screen: ${activity.javaClass.simpleName}")
        texts.forEach { println("  | $it") }
    }
}
