/*
 * Signs in against a fresh Backend, then opens MainActivity and checks what the main screen builds
 * from the user's data. This covers the tabs chosen by role codes and canAudit, the badges, the
 * watermark and the announcement, and the exam prompt. It also covers the accept and examine order
 * lists, with paging, refresh, empty and error states, and the my-info rows with the pages they
 * open. openMain edits the first server user before logging in, so those edits must come before
 * anything reads that user. Tests click views, idle the main looper, and read back started
 * intents, shown dialogs or adapter rows. Every controller opened is kept so tearDown can take it
 * down before the server stops.
 */
package com.telrirex.aii

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.HeaderViewListAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.kennyc.view.MultiStateView
import com.kennyc.view.MultiStateView.ViewState
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.SettingsActivity
import com.telrirex.aii.dialog.AcceptOrderFailDialog
import com.telrirex.aii.dialog.AcceptOrderSuccessDialog
import com.telrirex.aii.dialog.BroadDialog
import com.telrirex.aii.fragment.AcceptOrderFragment
import com.telrirex.aii.fragment.ExamineOrderFragment
import com.telrirex.aii.fragment.MyInfoFragment
import com.telrirex.aii.model.OrderResultModel
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.telrirex.aii.widget.bottombar.BottomBar
import com.telrirex.aii.widget.xlistview.XListView
import library.WebPageUrls
import me.aurelion.x.ui.view.watermark.WaterMarkView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Always reads the current Backend's data, so after restartBackend it is the new server's
     * first user.
     */
    private val user get() = backend.server.data().getAsJsonArray("users")[0].asJsonObject
    /**
     * The token from the latest openMain, kept so restartBackend can register it again on the new
     * server.
     */
    private var token = ""
    /**
     * tearDown pauses, stops and destroys these in the order they were opened.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        backend = Backend()
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        backend.stop()
    }

    /** Signs in with these role codes (storing the token, as Login does), then opens Main as Splash would. */
    private fun openMain(roles: List<String> = listOf("44000"), canAudit: Boolean = true): ActivityController<MainActivity> {
        // One array goes into both roles and roleCode, so whichever field the app reads sees the
        // same codes.
        val codes = JsonArray().apply { roles.forEach { add(it) } }
        user.add("roles", codes)
        user.add("roleCode", codes)
        user.addProperty("canAudit", canAudit)
        var signedIn: Boolean? = null
        PersonalViewModel().login(user["mobile"].asString, user["password"].asString).observeForever { signedIn = it }
        awaitMain { signedIn != null }
        // Takes the token login just issued as the last key of the server's tokens object, which
        // relies on Gson's JsonObject keeping insertion order.
        token = backend.server.data().getAsJsonObject("tokens").keySet().last()
        // setup() takes the activity through create, start and resume, and idle() then runs the
        // work it posted to the main looper.
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            .also { opened += it; idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Direct children in index order, used for the bottom-bar tabs and for the content root.
     */
    private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }

    private fun tab(main: MainActivity, i: Int) = main.findViewById<ViewGroup>(R.id.mBottomBar).getChildAt(i)

    /**
     * Tab fragments are the ones placed in R.id.container; the assertions take their order in the
     * fragment manager to match the tab order.
     */
    private fun tabFragments(main: MainActivity) = main.supportFragmentManager.fragments.filter { it.id == R.id.container }

    /**
     * The view of the first tab fragment of type T; first throws if there is none, and requireView
     * throws if it has no view yet.
     */
    private inline fun <reified T : Fragment> page(main: MainActivity) = tabFragments(main).first { it is T }.requireView()

    /**
     * Only the newest dialog of type T that is still showing, so dialogs dismissed in earlier
     * steps are ignored.
     */
    private inline fun <reified T : Dialog> shown(): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    /** The intent that [click] starts. */
    private fun opens(click: () -> Unit): Intent {
        // Clearing first means an intent started before this click cannot be mistaken for one the
        // click started.
        shadowOf(app).clearNextStartedActivities()
        click()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The URL extra of the PageWebViewActivity that the click starts.
     */
    private fun pageUrl(click: () -> Unit) = opens(click).getStringExtra(PageWebViewActivity.URL_KEY)

    /**
     * XListView wraps its adapter with its header and footer, so row counts and items are read
     * from the wrapped adapter only.
     */
    private fun rows(list: XListView) = (list.adapter as HeaderViewListAdapter).wrappedAdapter

    /** The stand-in goes away (calls fail), then a new one comes up that still knows the signed-in token. */
    private fun restartBackend(whileDown: () -> Unit) {
        // Calls made inside whileDown fail because no server is listening. The new Backend starts
        // with fresh data, so the signed-in token is added back to its tokens map against the user
        // id; without that, later calls would be refused.
        backend.stop()
        whileDown()
        backend = Backend()
        backend.server.data().getAsJsonObject("tokens").addProperty(token, user["userId"].asString)
    }

    @Test
    fun tabsFollowTheRoleCodesAndCanAuditAndEachShowsItsFragment() {
        fun titles(main: MainActivity) = main.findViewById<ViewGroup>(R.id.mBottomBar).kids()
            .map { it.findViewById<TextView>(R.id.bottom_bar_title).text.toString() }

        // Role 45000 with canAudit gives all five tabs, and the fragments at 0, 3 and 4 must be
        // the accept, examine and my-info pages.
        val full = openMain(listOf("45000"), canAudit = true).get()
        assertEquals(listOf("接单", "作业", "派单", "审核", "我的"), titles(full))
        val fragments = tabFragments(full)
        assertTrue(fragments[0] is AcceptOrderFragment && fragments[3] is ExamineOrderFragment && fragments[4] is MyInfoFragment)
        // Tabs are clicked out of order, so each check shows the click itself picked the fragment:
        // exactly one fragment is not hidden, and it is resumed.
        for (i in listOf(4, 2, 3, 1, 0)) {
            tab(full, i).performClick()
            idle()
            assertEquals(listOf(i), fragments.indices.filter { !fragments[it].isHidden })
            assertTrue(fragments[i].isResumed)
        }

        // Role 40000 without audit drops the third and fourth tabs, so my-info moves to index 2.
        val plain = openMain(listOf("40000"), canAudit = false).get()
        assertEquals(listOf("接单", "作业", "我的"), titles(plain))
        tab(plain, 2).performClick()
        idle()
        assertTrue(tabFragments(plain)[2] is MyInfoFragment && tabFragments(plain)[2].isResumed)
    }

    @Test
    fun mainShowsBadgeCountsTheUserWatermarkAndTheAnnouncement() {
        // Turned on before openMain so the announcement dialog comes up at startup.
        backend.server.data().getAsJsonObject("announcement").addProperty("show", true)
        val main = openMain().get()
        fun badge(i: Int) = tab(main, i).findViewById<TextView>(R.id.bottom_bar_badge)
        val total = main.findViewById<TextView>(R.id.mb_mass)
        // The total view showing means the counts have arrived; the first four tabs carry badges
        // and the fifth has none.
        awaitMain { total.visibility == View.VISIBLE }
        assertEquals(listOf("12", "2", "1", "3"), (0..3).map { badge(it).text.toString() })
        assertEquals(View.GONE, badge(4).visibility)

        val content = main.findViewById<ViewGroup>(android.R.id.content)
        awaitMain { content.kids().any { it is WaterMarkView } }
        val mark = content.kids().filterIsInstance<WaterMarkView>().single()
        assertEquals(listOf("张测试8000"), mark.text.toList())

        awaitMain { shown<BroadDialog>() != null }
        val notice = shown<BroadDialog>()!!
        assertEquals("file:///android_asset/personinfo_pro.html",
            shadowOf(notice.findViewById<WebView>(R.id.wv_web)).lastLoadedUrl)
        val agree = notice.findViewById<TextView>(R.id.tv_agree)
        assertFalse(agree.isEnabled)
        // The agree button stays disabled through a countdown. After 5 s of looper time it is
        // still disabled and its label shows seconds; only after 10 s in all is it enabled.
        // Clicking it then dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(agree.isEnabled)
        assertTrue(agree.text.contains("s)"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(agree.isEnabled)
        agree.performClick()
        assertFalse(notice.isShowing)
    }

    @Test
    fun anUnpassedExamSelectsTheLastTabAndOffersSettingsOrStudy() {
        // With examStatus 01, Main is expected to select the last tab and show the exam dialog.
        user.addProperty("examStatus", "01")
        val controller = openMain()
        val main = controller.get()
        // Picks the showing AlertDialog by its message text, so no other AlertDialog counts.
        fun examDialog() = shown<AlertDialog>()?.takeIf {
            it.findViewById<TextView>(android.R.id.message)?.text == main.getString(R.string.exam_dialog_message)
        }
        awaitMain { examDialog() != null }
        assertEquals(4, main.findViewById<BottomBar>(R.id.mBottomBar).selectTabPosition)
        assertFalse(tabFragments(main)[4].isHidden)

        // The negative button opens SettingsActivity and closes the dialog.
        val settings = opens { examDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() }
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertTrue(examDialog() == null)

        // Back on the my-info tab, the dialog comes again while the exam is not passed.
        controller.pause().resume()
        awaitMain { examDialog() != null }
        val study = pageUrl { examDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The study URL gets the user's name, URI-encoded, and the phone appended as visitor
        // parameters.
        assertEquals(WebPageUrls.learnStudyUrl() + "&visitorSignature=" + Uri.encode("张测试") + "&visitorPhone=13800138000", study)
    }

    @Test
    fun acceptListPagesRefreshesAndShowsEmptyErrorAndRetry() {
        val main = openMain().get()
        val page = page<AcceptOrderFragment>(main)
        val state = page.findViewById<MultiStateView>(R.id.mMultiStateView)
        val list = page.findViewById<XListView>(R.id.mXListView)
        // The first page holds 10 rows, and load-more stays enabled while more pages may follow.
        awaitMain { state.viewState == ViewState.CONTENT && rows(list).count == 10 }
        assertTrue(list.pullLoadEnabled)

        // Page 2 fails while the server is down: the rows stay, and the next load-more asks for page 2 again.
        restartBackend {
            // Waiting for the footer to stop loading makes sure the failed call was handled before
            // the server comes back.
            list.footerView.performClick()
            awaitMain { !list.isFooterLoading }
        }
        assertEquals(10, rows(list).count)
        list.footerView.performClick()
        // Page 2 brings the last 2 orders, 12 in all, which turns load-more off.
        awaitMain { rows(list).count == 12 }
        assertFalse(list.pullLoadEnabled)

        // Pull the list down past its header and let go.
        fun pull() {
            // All three events share down time t, so the list sees a single gesture moving from y
            // 10 to 600.
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f).forEach { (action, y) ->
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))   // a frame: the header is laid out
            }
        }
        pull()
        // A refresh reloads from page 1, so the 12 rows drop back to 10.
        awaitMain { !list.isRefreshing && rows(list).count == 10 }   // page 1 again, the header let go

        // With every unTake order moved to unFinish, the next refresh finds nothing and must show
        // the EMPTY state.
        backend.server.data().getAsJsonArray("orders").forEach {
            if (it.asJsonObject["state"].asString == "unTake") it.asJsonObject.addProperty("state", "unFinish")
        }
        pull()
        awaitMain { state.viewState == ViewState.EMPTY }

        restartBackend {
            // Tapping the empty view reloads, and with the server down that load ends in ERROR.
            state.getView(ViewState.EMPTY)!!.performClick()
            awaitMain { state.viewState == ViewState.ERROR }
        }
        // The restarted server has fresh data with the orders back in their first state, so retry
        // shows 10 rows again.
        state.getView(ViewState.ERROR)!!.findViewById<View>(R.id.mRetry).performClick()
        awaitMain { state.viewState == ViewState.CONTENT && rows(list).count == 10 }

        // Two more pages wait; a second tap while page 2 loads starts no load of its own.
        val orders = backend.server.data().getAsJsonArray("orders")
        // Ten copies raise the order count from 12 to 22.
        repeat(10) { orders.add(orders[0].deepCopy()) }
        list.footerView.performClick()
        list.footerView.performClick()
        // Once at least 20 rows are in, a sleep and an idle give any second load time to arrive;
        // the count staying at 20 shows the second tap started none.
        awaitMain { rows(list).count >= 20 }
        Thread.sleep(300)
        idle()
        assertEquals(20, rows(list).count)
    }

    @Test
    fun takingAnOrderShowsSuccessThenTheServersRefusalAndReloads() {
        val main = openMain().get()
        val list = page<AcceptOrderFragment>(main).findViewById<XListView>(R.id.mXListView)
        awaitMain { rows(list).count == 10 }
        // Builds the first row's view from the adapter and clicks its accept button.
        fun takeFirst() = rows(list).getView(0, null, list).findViewById<View>(R.id.bt_accept_order).performClick()

        takeFirst()
        awaitMain { shown<AcceptOrderSuccessDialog>() != null }
        // The operationId is read after the take, and the work page's URL must carry it with the
        // order id.
        val order = backend.server.data().getAsJsonArray("orders")[0].asJsonObject
        val work = pageUrl { shown<AcceptOrderSuccessDialog>()!!.findViewById<View>(R.id.tv_work_now)!!.performClick() }
        assertEquals(backend.server.baseUrl() + "h5/order?orderId=O1001&operationId=" + order["operationId"].asString, work)

        // Taking the same order again is refused, and the fail dialog shows the server's message.
        takeFirst()
        awaitMain { shown<AcceptOrderFailDialog>() != null }
        val fail = shown<AcceptOrderFailDialog>()!!
        assertEquals("该订单已被领取", fail.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        fail.findViewById<View>(R.id.tv_know)!!.performClick()
        // Dismissing the fail dialog reloads the list: the taken O1001 is gone, O1002 comes first,
        // and a full page of 10 remains.
        awaitMain { (rows(list).getItem(0) as OrderResultModel).orderId == "O1002" }
        assertEquals(10, rows(list).count)
    }

    @Test
    fun examineTabListsOrdersAndItsRowsOpenTheExaminePageOrDial() {
        val main = openMain().get()
        tab(main, 3).performClick()
        val list = page<ExamineOrderFragment>(main).findViewById<XListView>(R.id.mXListView)
        // Three orders fit one page, so the footer stays hidden.
        awaitMain { rows(list).count == 3 }
        assertEquals(View.GONE, list.footerView.visibility)
        val row = rows(list).getView(0, null, list)
        assertEquals("核查客户4 13700000004", row.findViewById<TextView>(R.id.tv_call).text.toString())
        assertEquals(WebPageUrls.orderCheckUrl("O4001", "D4001"),
            pageUrl { row.findViewById<View>(R.id.bt_examine_order).performClick() })
        val dial = opens { row.findViewById<View>(R.id.bt_contact_people).performClick() }
        // The contact button dials the number shown in the row, as ACTION_DIAL with a tel: uri.
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:13700000004"), dial.action to dial.data)
    }

    @Test
    fun myInfoShowsTheUserAndEachRowOpensItsPage() {
        val main = openMain(listOf("44000", "40000")).get()
        tab(main, 4).performClick()
        val page = page<MyInfoFragment>(main)
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        awaitMain { text(R.id.tv_user_name) == "张测试" }
        assertEquals(listOf("测试保险公估有限公司", "广州市天河区"), listOf(text(R.id.tv_company), text(R.id.tv_location)))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_pass_exam).visibility)
        assertEquals("版本号：1.0.0", text(R.id.tv_version))

        // Each row must start a page with its own URL. pageUrl clears started activities before
        // every click, so no row can pick up another's intent.
        mapOf(
            R.id.iv_per_bg to WebPageUrls.personCenterUrl(),
            R.id.view_message to WebPageUrls.messageCenterUrl(),
            R.id.rl_learn_study to WebPageUrls.learnStudyUrl(),
            R.id.rl_analog_work to WebPageUrls.analogWorkUrl(),
            R.id.rl_work_people to WebPageUrls.workPeopleUrl(),
            R.id.rl_about_us to WebPageUrls.aboutUsUrl(),
            R.id.tv_user_proto to "https://static.app.example/wxapp/chakan/agreement/agreement.html",
            R.id.tv_privacy to "https://h5.app.example/h5/#/privacy",
        ).forEach { (id, url) -> assertEquals(url, pageUrl { page.findViewById<View>(id).performClick() }) }
        assertEquals(SettingsActivity::class.java.name,
            opens { page.findViewById<View>(R.id.rl_setting).performClick() }.component!!.className)

        // The host's settings app answers the app-details screen.
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName))
        // Registers a match for the app-details intent so it resolves in the shadow package
        // manager; the click's intent is then compared by action and package uri.
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo())
        val permissions = opens { page.findViewById<View>(R.id.tv_app_permissions).performClick() }
        assertEquals(details.action to details.data, permissions.action to permissions.data)
    }
}
