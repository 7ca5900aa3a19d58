/*
 * Tests the web page screen, the work and appoint tabs of Main, and each native call a page can
 * make through the JavaScript bridge. setUp signs in through PersonalViewModel against a fresh
 * Backend and waits for the result before building Main, so every test starts with a stored token
 * and Main's tabs in place. A page call goes through invoke, which fetches the bridge object
 * registered on the WebView's shadow and hands it the JSON with a new callback id. It then runs
 * the main looper and reads the bridge's reply back from the last script the WebView evaluated.
 * Intents are read through started, which consumes them, so each check sees the next screen
 * opened.
 */
package com.telrirex.aii

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.kennyc.view.MultiStateView
import com.telrirex.aii.activity.DownloadFolderActivity
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.PhotoDetailActivty
import com.telrirex.aii.viewmodel.PersonalViewModel
import com.telrirex.aii.webview.WebViewJavascriptBridge
import com.telrirex.aii.widget.floating.EnFloatingView
import com.telrirex.aii.widget.titlebar.TitleBar
import library.LoadingDialog
import library.LocationService
import library.StorageConfig
import library.UserSession
import kotlinx.android.synthetic.main.activity_main.mBottomBar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import library.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The in-app web page, the work and appoint tabs, and the page's native calls. The page's
 * side is the bridge's @JavascriptInterface entry, called with the JSON a page sends; the answer is
 * what the bridge hands back to the page's callback.
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var backend: Backend
    private lateinit var mainScreen: ActivityController<MainActivity>
    private val main get() = mainScreen.get()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the callback id counter; invoke increments it before use, so the first call in a
     * test gets "cb_1".
     */
    private var seq = 0

    @Before
    fun setUp() {
        backend = Backend()
        var ok: Boolean? = null
        // The observer receives the login result, and awaitMain only waits for some answer, so
        // setUp goes on whatever that answer is.
        PersonalViewModel().login("13800138000", "Test@1234").observeForever { ok = it }
        awaitMain { ok != null }
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The path is appended as is, so h5("#/personCenter") is the h5 base address followed directly
     * by "#/personCenter".
     */
    private fun h5(path: String) = UserSession.ServerConfig.h5Url + path

    /** A page opened from the main screen the way the app's rows open one. */
    private fun openPage(url: String = h5("#/personCenter"), title: String = "个人中心"): PageWebViewActivity {
        // The page is started the way the app does it; the intent main queued is then consumed to
        // build the activity, so the URL and title extras come from the app's own openPage.
        PageWebViewActivity.openPage(main, url, title)
        return Robolectric.buildActivity(PageWebViewActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
    }

    private fun Activity.web(): WebView = findViewById(R.id.mWebView)

    /** The page calls invokeNative; returns the answer its callback got, or null when none came. */
    private fun WebView.invoke(call: String): JSONObject? {
        val id = "cb_${++seq}"
        // The bridge is the object registered under INTERFACE_NAME; the cast fails if anything
        // else sits under that name.
        val bridge = shadowOf(this).getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME)
                as WebViewJavascriptBridge
        // This is the page's own entry point: the handler name, the raw JSON text and the callback
        // id the answer must carry.
        bridge.send("invokeNative", call, id)
        // Running the main looper lets answers the bridge posts there reach the WebView before
        // they are read.
        idle()
        // A call that answers later, like getLocation before a fix, gives null here; its answer
        // can be read with answer once it comes.
        return answer(id)
    }

    /**
     * Null data is sent as an empty object, so invoke("getNetworkType", null) sends
     * {"method":"getNetworkType","data":{}}.
     */
    private fun WebView.invoke(method: String, data: Any?): JSONObject? =
        invoke(JSONObject().put("method", method).put("data", data ?: JSONObject()).toString())

    private fun WebView.answer(id: String): JSONObject? {
        // Only the last evaluated script counts; an earlier answer followed by any other script is
        // lost.
        val js = shadowOf(this).lastEvaluatedJavascript ?: return null
        if (!js.startsWith("WebViewJavascriptBridge._handleResponse(")) return null
        // The call's arguments are wrapped in brackets and parsed as a JSON array, so
        // _handleResponse("cb_3","{...}") gives ["cb_3","{...}"]; getString also turns an object
        // argument into its JSON text.
        val args = JSONArray("[" + js.substringAfter("(").substringBeforeLast(")") + "]")
        // An answer carrying a different callback id gives null, so a reply to an earlier call is
        // never taken for this one.
        return if (args.getString(0) == id) JSONObject(args.getString(1)) else null
    }

    private fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    @Test
    fun pageCarriesTheTokenCookieShowsErrorAndRetryAndGoesBackThroughHistory() {
        val url = h5("#/personCenter")
        val page = openPage(url, "个人中心")
        val web = page.web()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The login in setUp stored this token, and the page's URL must carry it as a cookie.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + UserSession.UserProfile.token))
        assertEquals("个人中心", page.findViewById<TitleBar>(R.id.mTitleBar).titleView.text.toString())

        val states = page.findViewById<MultiStateView>(R.id.mMultiStateView)
        val client = shadowOf(web).webViewClient
        // The client's error callback is called directly, as the WebView would call it on a failed
        // load, and the page switches to its error state.
        @Suppress("DEPRECATION")
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", url)
        assertEquals(MultiStateView.ViewState.ERROR, states.viewState)
        states.getView(MultiStateView.ViewState.ERROR)!!.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(MultiStateView.ViewState.LOADING, states.viewState)
        // Retry shows LOADING and reloads exactly once; the content only returns after the page
        // start and finish callbacks below.
        assertEquals(1, shadowOf(web).reloadInvocations)
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
        assertEquals(MultiStateView.ViewState.CONTENT, states.viewState)

        // Two history entries let the WebView go back, so the first Back steps back in the page
        // instead of leaving; with one entry left, the second Back finishes the screen.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory(url + "/detail")
        page.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun workAndAppointTabsShowTheTipBarSearchAndGoBackAndReloadFromMain() {
        // Child 1 of the bottom bar is the work tab; running the looper lets its fragment show.
        main.mBottomBar.getChildAt(1).performClick()
        idle()
        // The current tab is taken to be the first visible fragment.
        val work = main.supportFragmentManager.fragments.first { it.isVisible }.requireView()
        assertEquals(View.VISIBLE, work.findViewById<View>(R.id.ll_tip).visibility)
        assertEquals(View.VISIBLE, work.findViewById<View>(R.id.btn_start).visibility)
        // The tip bar's start button opens this app's system settings page.
        work.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(main)!!.action)

        // The title bar's right icon opens the search page in a new web page screen.
        work.findViewById<TitleBar>(R.id.mTitleBar).rightIcon.performClick()
        val search = started(main)!!
        assertEquals(PageWebViewActivity::class.java.name, search.component!!.className)
        assertTrue(search.getStringExtra(PageWebViewActivity.URL_KEY)!!.contains("doingOrder/search"))

        val web = work.findViewById<WebView>(R.id.mWebView)

        shadowOf(web).pushEntryToHistory("page1")
        shadowOf(web).pushEntryToHistory("page2")
        // onKeyDown returns true when the work page has history to step back through, so the key
        // is consumed and Main stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(web).goBackInvocations)
        // A new intent with messageActionType "2" reloads the work page once.
        mainScreen.newIntent(Intent().putExtra("messageActionType", "2"))
        assertEquals(1, shadowOf(web).reloadInvocations)

        main.mBottomBar.getChildAt(2).performClick()
        idle()
        val appoint = main.supportFragmentManager.fragments.first { it.isVisible }.requireView()
        assertTrue(shadowOf(appoint.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl.contains("appointOrder"))
        assertEquals(View.GONE, appoint.findViewById<View>(R.id.ll_tip).visibility)

        // The appoint page has no history of its own: Back leaves Main, whatever the work page holds.
        shadowOf(web).pushEntryToHistory("page3")
        shadowOf(web).pushEntryToHistory("page4")
        // Back is sent as a full down and up pair through dispatchKeyEvent; with the appoint tab
        // current, Main finishes and the work page's goBack count stays at 1.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun unknownMissingAndBadCallsAnswerTheirErrorCodes() {
        val web = openPage().web()
        // These are the codes as answered: -1 for a method the bridge does not know, -2 for a call
        // with no method, and -6 for text that is not JSON.
        assertEquals(-1, web.invoke("noSuchMethod", null)!!.getInt("code"))
        assertEquals(-2, web.invoke("{\"data\":{}}")!!.getInt("code"))
        assertEquals(-6, web.invoke("not json")!!.getInt("code"))
        // -6 also comes from a known method whose data is a string holding broken JSON, not only
        // from a broken call.
        assertEquals(-6, web.invoke("{\"method\":\"setLocalCache\",\"data\":\"[1\"}")!!.getInt("code"))
    }

    @Test
    fun deviceCallsAnswerNetworkAndNotificationStateToastAndOpenSettings() {
        val page = openPage()
        val web = page.web()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The capabilities get a Wi-Fi transport and are bound to the active network, which
        // getNetworkType then reports as "wifi".
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val network = web.invoke("getNetworkType", null)!!
        assertEquals(0, network.getInt("code"))
        assertEquals(app.getString(R.string.request_success), network.getString("message"))
        assertEquals("wifi", network.getJSONObject("data").getString("type"))
        // Notifications are on by default under Robolectric, giving status "1"; turning them off
        // gives "0", both as strings.
        assertEquals("1", web.invoke("getNotificationStatus", null)!!.getJSONObject("data").getString("status"))
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals("0", web.invoke("getNotificationStatus", null)!!.getJSONObject("data").getString("status"))

        web.invoke("toast", JSONObject().put("content", "已保存"))
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
        web.invoke("gotoSystemSetting", null)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(page)!!.action)
    }

    @Test
    fun navigationCallsSetTheTitleBarAndOpenAndCloseWebViews() {
        val page = openPage()
        val web = page.web()
        // showBackButton 1 hides the back icon, as the check below shows, and clickCallBack is
        // what the right text runs when tapped.
        val nav = JSONObject().put("title", "订单详情").put("showBackButton", 1)
            .put("rightItemText", "提交").put("clickCallBack", "onRight()")
        assertEquals(0, web.invoke("setNavigationBar", nav)!!.getInt("code"))
        val bar = page.findViewById<TitleBar>(R.id.mTitleBar)
        assertEquals("订单详情", bar.titleView.text.toString())
        assertEquals(View.GONE, bar.leftIcon.visibility)
        bar.tagView.performClick()
        // The callback is loaded as a javascript: URL with a semicolon added, so "onRight()"
        // becomes "javascript:onRight();".
        assertEquals("javascript:onRight();", shadowOf(web).lastLoadedUrl)
        page.onBackPressed()
        // After setNavigationBar, Back does not finish the page.
        assertFalse(page.isFinishing)

        val other = h5("#/messageCenter")
        // openWebView passes the URL and title unchanged as extras of a new web page screen.
        assertEquals(0, web.invoke("openWebView", JSONObject().put("url", other).put("title", "消息"))!!.getInt("code"))
        val opened = started(page)!!
        assertEquals(other, opened.getStringExtra(PageWebViewActivity.URL_KEY))
        assertEquals("消息", opened.getStringExtra(PageWebViewActivity.TITLE_KEY))

        web.invoke("closeWebViews", null)
        val toMain = started(page)!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // closeWebViews goes back to Main with FLAG_ACTIVITY_CLEAR_TOP set, so screens above an
        // existing Main in the task are cleared.
        assertTrue(toMain.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        web.invoke("closeCurrentWebView", null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun localCacheSetsGetsRemovesAndDropsAValuePastItsSaveTime() {
        val web = openPage().web()
        // The helper gives null when the answer has no value field, which is how a removed or
        // expired key shows.
        fun get(key: String) = web.invoke("getLocalCache", JSONObject().put("key", key))!!.getJSONObject("data").optString("value", null)
        assertEquals(0, web.invoke("setLocalCache", JSONObject().put("key", "draft").put("value", "v1").put("minSaveTime", 0))!!.getInt("code"))
        // Setting the same key again replaces the value, so "v1" is gone and "v2" is read.
        web.invoke("setLocalCache", JSONObject().put("key", "draft").put("value", "v2").put("minSaveTime", 60000))
        assertEquals("v2", get("draft"))
        assertEquals(0, web.invoke("removeLocalCache", JSONObject().put("key", "draft"))!!.getInt("code"))
        assertNull(get("draft"))

        // With minSaveTime 1500 the value reads back at once, and the test then waits until it
        // reads as absent.
        web.invoke("setLocalCache", JSONObject().put("key", "brief").put("value", "x").put("minSaveTime", 1500))
        assertEquals("x", get("brief"))
        awaitMain { get("brief") == null }
    }

    @Test
    fun getLocationAnswersTheHostsFixAndMinus4WithGpsOff() {
        val web = openPage().web()
        // invoke will use the next callback id, so it is worked out here to read the late answer;
        // with seq still 0 after openPage, this is "cb_1".
        val id = "cb_${seq + 1}"
        assertNull(web.invoke("getLocation", null))
        val fix = AMapLocation("gps").apply {
            latitude = 23.1291; longitude = 113.2644
            province = "广东省"; city = "广州市"; district = "天河区"; street = "天河路"; address = "广东省广州市天河区天河路1号"
        }
        // The fix is handed to LocationService as if the location client had delivered it, and the
        // pending callback is answered from it.
        LocationService.getInstance().onLocationChanged(fix)
        idle()
        // The latitude comes back as text, and the district is sent under "area".
        val data = web.answer(id)!!.getJSONObject("data")
        assertEquals("23.1291", data.getString("latitude"))
        assertEquals("天河区", data.getString("area"))
        assertEquals("广东省广州市天河区天河路1号", data.getString("address"))

        // With the GPS provider off, getLocation answers -4 at once instead of waiting for a fix.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(-4, web.invoke("getLocation", null)!!.getInt("code"))
    }

    @Test
    fun downloadFileSavesIntoTheDownloadsFolderAndTheFolderScreenOpensIt() {
        // The folder is emptied first, so guide.txt is the only row the folder screen lists.
        File(StorageConfig.DOWNLOAD_DIR).deleteRecursively()
        val page = openPage()
        page.web().invoke("downloadFile", JSONObject().put("url", backend.server.baseUrl() + "download/guide.txt"))
        val file = File(StorageConfig.DOWNLOAD_DIR, "guide.txt")
        // The toast starting with this prefix marks the finished download, so the file can be read
        // after it.
        awaitMain { ShadowToast.getTextOfLatestToast()?.startsWith("文件已下载至") == true }
        assertTrue(file.readText().startsWith("作业指引"))

        // An address that cannot be opened: the download ends and its loading dialog goes away.
        page.web().invoke("downloadFile", JSONObject().put("url", "guide.txt"))
        // The latest dialog must be the download's loading dialog, or the cast fails.
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        awaitMain { !loading.isShowing }

        page.web().invoke("openDownloadsDir", null)
        val folderIntent = started(page)!!
        assertEquals(DownloadFolderActivity::class.java.name, folderIntent.component!!.className)
        val folder = Robolectric.buildActivity(DownloadFolderActivity::class.java, folderIntent).setup().get()
        val list = folder.findViewById<RecyclerView>(R.id.folder_list)
        // The list is measured and laid out by hand so RecyclerView creates its rows; without
        // this, getChildAt(0) is null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        assertEquals("guide.txt", row.findViewById<TextView>(R.id.tv_file_name).text.toString())
        row.performClick()
        val view = started(folder)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The .txt file opens through a view intent typed text/plain.
        assertEquals("text/plain", view.type)
    }

    @Test
    fun examViewShowsOverThePageAndHides() {
        val page = openPage()
        val content = page.findViewById<ViewGroup>(android.R.id.content)
        // The exam view counts as shown when an EnFloatingView sits directly in the activity's
        // content frame.
        fun floating() = (0 until content.childCount).any { content.getChildAt(it) is EnFloatingView }
        page.web().invoke("showExamView", null)
        assertTrue(floating())
        assertTrue(page.showFloatView())
        page.web().invoke("hideExamView", null)
        assertFalse(floating())
    }

    @Test
    fun offlineAlertBringsUpTheReloginPrompt() {
        openPage().web().invoke("showOfflineAlertView", null)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // OK on the relogin prompt closes it and clears the stored token.
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("", PreferenceUtils.get(RuntimeEnvironment.getApplication(), "token", ""))
    }

    @Test
    fun collectExceptionLogLogsAWebViewException() {
        openPage().web().invoke("collectExceptionLog", JSONObject().put("content", "TypeError: x is undefined"))
        // The log entry must carry both the WebViewException marker and the page's text.
        assertTrue(ShadowLog.getLogs().any {
            it.msg.contains("WebViewException") && it.msg.contains("TypeError: x is undefined")
        })
    }

    @Test
    fun openPhotosPageOpensTheOrdersPhotoChecklist() {
        val page = openPage()
        // orderId and caseNo are passed through as extras of the photo screen.
        page.web().invoke("openPhotosPage", JSONObject().put("orderId", "O1001").put("caseNo", "C2024"))
        val intent = started(page)!!
        assertEquals(PhotoDetailActivty::class.java.name, intent.component!!.className)
        assertEquals("O1001", intent.getStringExtra("orderId"))
        assertEquals("C2024", intent.getStringExtra("caseNo"))
    }
}
