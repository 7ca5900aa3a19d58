/*
 * Checks how MainActivity surfaces push messages: while it is in front, as an in-app alert dialog;
 * in the background, as a single notification whose tap picks a bottom-bar tab. Messages arrive
 * either straight through PushMessageReceiver.onMessage or as the legacy broadcast. setUp stores a
 * token and starts MainActivity before anything is delivered. tapNotification stands in for the
 * host by handing the notification's intent to that running activity.
 */
package com.telrirex.aii

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.CustomMessage
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.fragment.PageWebViewFragment
import com.telrirex.aii.push.PushMessageReceiver
import com.telrirex.aii.widget.bottombar.BottomBar
import library.ActivityStack
import library.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var backend: Backend
    private lateinit var main: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system notification manager, read to see what was posted.
     */
    private val shade get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        backend = Backend()
        // Activities earlier tests in this JVM left started belong to an application that is gone; the host
        // would have stopped them, so "in front" means this test's screen only.
        while (App.isForeground()) ActivityStack.getInstance().onActivityStopped(Activity())
        // Stored before the activity is built, so MainActivity launches with a token present.
        PreferenceUtils.put(app, "token", "stub-token-10001")
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        // Lets start-up work already posted finish before a test delivers anything.
        idle()
    }

    @After
    fun tearDown() {
        main.pause().stop().destroy()
        backend.stop()
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The title and message feed the dialog. The extra carries msgContent, used as notification
     * text, and messageActionType, which picks the tab.
     */
    private fun message(actionType: String) = CustomMessage().apply {
        title = "订单通知"
        message = "您有新的订单"
        // Worked example: type "2" picks tab 1 and type "1" picks tab 0, as the background test
        // asserts.
        extra = """{"msgContent":"订单AII2024001001待处理","messageActionType":"$actionType"}"""
    }

    /** What the push SDK hands the app: a custom message to the callback service, or the legacy broadcast. */
    private fun deliverToService(m: CustomMessage) =
        Robolectric.buildService(PushMessageReceiver::class.java).create().get().onMessage(app, m)

    private fun deliverBroadcast(m: CustomMessage) {
        // Only the title and extra are sent, so the legacy dialog's text comes from msgContent;
        // setPackage limits delivery to this app.
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName)
            .putExtra("cn.jpush.android.TITLE", m.title).putExtra("cn.jpush.android.EXTRA", m.extra))
        // Receivers run on the main looper, so idling delivers the broadcast.
        idle()
    }

    /**
     * The most recent showing alert dialog with that exact title, or null when none is showing.
     */
    private fun dialogTitled(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }

    /**
     * Looked up on each read, so it reflects the activity's current bar.
     */
    private val tabs get() = main.get().findViewById<BottomBar>(R.id.mBottomBar)

    /** Taps the notification in the shade: its intent starts MainActivity, which the host hands to the running one. */
    private fun tapNotification() {
        // single() also checks that a later message replaced the earlier one instead of adding a
        // second notification.
        val notification = shade.allNotifications.single()
        notification.contentIntent.send()
        // Robolectric records the started activity instead of routing it, so the routing is done
        // below.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The running activity is restarted, given the intent through onNewIntent, then resumed,
        // as when it comes back from the background.
        main.restart().newIntent(intent).resume()
        idle()
    }

    @Test
    fun inFrontAMessageShowsTheInAppDialog() {
        // The activity is resumed, so this message shows a dialog and posts nothing to the shade.
        deliverToService(message("1"))
        awaitMain { dialogTitled("订单通知") != null }
        val dialog = dialogTitled("订单通知")!!
        assertEquals("您有新的订单", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dialogTitled("订单通知") == null)

        // A message with no extras, or with plain-text extras, still comes up.
        deliverToService(message("1").apply { title = "无附加"; extra = null })
        deliverToService(message("1").apply { title = "文本附加"; extra = "请尽快处理" })
        awaitMain { dialogTitled("文本附加") != null }
        assertTrue(dialogTitled("无附加") != null)

        deliverBroadcast(message("1").apply { title = "派单提醒" })
        val legacy = dialogTitled("派单提醒")!!
        assertEquals("订单AII2024001001待处理", legacy.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The legacy dialog uses the app's accept string on its positive button.
        assertEquals(app.getString(R.string.msg_accept_when_notify), legacy.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertTrue(shade.allNotifications.isEmpty())
    }

    @Test
    fun inTheBackAMessageGoesToTheShadeAndItsTapPicksTheTab() {
        // Stopping the activity puts the app in the background.
        main.pause().stop()
        // Two messages before a tap: the shown (newest) one's tab is picked.
        deliverToService(message("1"))
        deliverToService(message("2"))
        val notification = shadowOf(shade.allNotifications.single())
        assertEquals("您有新的订单" to "订单AII2024001001待处理", notification.contentTitle to notification.contentText)
        val work = main.get().supportFragmentManager.fragments.filterIsInstance<PageWebViewFragment>().first()
        val web = work.requireView().findViewById<WebView>(R.id.mWebView)
        // Counted before the tap so that exactly one extra reload can be checked.
        val reloads = shadowOf(web).reloadInvocations
        tapNotification()
        // The newer message, type 2, wins, giving tab 1 with the page fragment shown and resumed.
        assertEquals(1, tabs.selectTabPosition)
        assertTrue(!work.isHidden && work.isResumed)
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)

        main.pause().stop()
        deliverBroadcast(message("2"))
        deliverBroadcast(message("1"))
        // Broadcasts in the background also post a single notification, titled with the message
        // title.
        assertEquals("订单通知", shadowOf(shade.allNotifications.single()).contentTitle)
        tapNotification()
        // Now type 1 is the newest, so tab 0 is picked.
        assertEquals(0, tabs.selectTabPosition)
    }
}
