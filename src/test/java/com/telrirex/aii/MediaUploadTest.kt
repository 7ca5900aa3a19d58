/*
 * Opens a page in PageWebViewActivity, or MainActivity's web tab, and plays the page's side of the
 * JavaScript bridge. callFromPage sends an invokeNative call with a callback id. awaitPage runs
 * the main looper one task at a time and records every script the app evaluates, so answer and
 * progress can read back callback replies and updateVideoProgress calls. Gallery results arrive
 * through receiveResult with PictureSelector's intent, and the network type is set on the
 * ConnectivityManager shadow. Recording runs AudioRecordService under the Microphone shadow.
 * Outcomes are checked in the Backend's data and OSS objects, in LitePal rows, and in the local
 * audio directory.
 */
package com.telrirex.aii

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.dialog.NetWarningDialog
import com.telrirex.aii.fragment.PageWebViewFragment
import com.telrirex.aii.media.audiorecord.AudioRecordService
import com.telrirex.aii.webview.WebViewJavascriptBridge
import com.telrirex.aii.model.AudioFileModel
import library.AudioFileHelper
import library.UserSession
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.litepal.LitePal
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubdevice.Microphone
import java.io.File
import kotlin.random.Random

/** The album pick, the video pick and OSS upload, and call recording, from the page's bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Microphone::class])
class MediaUploadTest {
    /**
     * Rebuilt for each test; uploads, voices and screenshot logs are read back from its data.
     */
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    private val data get() = backend.server.data()
    /**
     * The bucket named in the server's oss config, used to fetch uploaded objects.
     */
    private val bucket get() = data.getAsJsonObject("oss")["bucketName"].asString

    /** Every script the app ran in the page, in order, and the last one kept. */
    private val scripts = mutableListOf<String>()
    /**
     * Compared by reference, so the same String object is skipped while a new script with equal
     * text is still recorded.
     */
    private var lastKept: String? = null

    @Before
    fun setUp() {
        backend = Backend()
        val user = data.getAsJsonArray("users")[0].asJsonObject
        // Signs the session in directly, with no login call, using the first server user's id,
        // name and mobile.
        UserSession.UserProfile.token = "stub-token-10001"
        UserSession.UserProfile.userId = user["userId"].asString
        UserSession.UserProfile.name = user["name"].asString
        UserSession.UserProfile.phone = user["mobile"].asString
        // Clears the double-tap guard so the first pick in each test is not swallowed.
        laterTap()
    }

    /** A new process, or a tap after PictureSelector's 800 ms double-tap guard: the guard is unset. */
    private fun laterTap() =
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)

    @After
    fun tearDown() = backend.stop()

    // ------------------------------------------------------------------ the page and the host

    private fun openPage(): Pair<PageWebViewActivity, WebView> {
        // The page is h5/index.html on the local server.
        val intent = Intent(app, PageWebViewActivity::class.java)
            .putExtra(PageWebViewActivity.URL_KEY, backend.server.baseUrl() + "h5/index.html")
            .putExtra(PageWebViewActivity.TITLE_KEY, "page")
        val activity = Robolectric.buildActivity(PageWebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById(R.id.mWebView)
    }

    /** What the page's script sends for `callHandler("invokeNative", {method, data}, cb)`. */
    private fun callFromPage(webView: WebView, method: String, data: JSONObject, callbackId: String) {
        // Takes the bridge object the WebView exposes under INTERFACE_NAME and calls send on it,
        // as the page's script would.
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME)
            as WebViewJavascriptBridge
        bridge.send("invokeNative", JSONObject().put("method", method).put("data", data).toString(), callbackId)
    }

    /** Runs the main looper one task at a time until [done], keeping each script the page is given. */
    private fun awaitPage(webView: WebView, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // Only the latest evaluated script is visible, so keep runs after every single task; one
        // idle() call would lose all but the last script.
        fun keep() = shadowOf(webView).lastEvaluatedJavascript?.let { if (lastKept !== it) scripts.add(it).also { _ -> lastKept = it } }
        // Up to 2000 rounds with a 10 ms sleep each, about 20 s plus task time, before failing
        // with every script the page got.
        repeat(2000) {
            keep()
            while (!looper.isIdle) {
                looper.runOneTask()
                keep()
            }
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out; the page got: $scripts")
    }

    /** The answer the page's callback [id] got, if any. */
    private fun answer(id: String): JSONObject? = scripts.filter { it.startsWith("WebViewJavascriptBridge._handleResponse(") }
        .map { JSONArray("[" + it.substringAfter("(").substringBeforeLast(")") + "]") }
        .lastOrNull { it.getString(0) == id }?.let { JSONObject(it.getString(1)) }

    /** (status, progress) of each updateVideoProgress the page got for [fileId]. */
    private fun progress(fileId: String) = scripts.filter { it.startsWith("javascript:updateVideoProgress('$fileId',") }
        .map { it.substringAfter(",").substringBefore(")").split(",").let { (s, p) -> s.toInt() to p.toInt() } }

    /** The gallery PictureSelector opened for the page (the intent the fragment started). */
    private fun galleryOpened(page: Activity): Intent {
        // The newest activity the page started for a result, which must be
        // PictureSelectorActivity.
        val started = shadowOf(page).nextStartedActivityForResult!!.intent
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", started.component!!.className)
        return started
    }

    private fun network(transport: Int?) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // null means no network: the default network is marked inactive and no capabilities are
        // set. Otherwise the active network gets capabilities with just that transport.
        shadowOf(cm).setDefaultNetworkActive(transport != null)
        if (transport == null) return
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** A JPEG (or PNG) in the device's gallery, as PictureSelector lists it from Android 10 on (a content uri). */
    private fun galleryPicture(id: Long, width: Int, height: Int, png: Boolean = false): Pair<LocalMedia, ByteArray> {
        // The bitmap is written as JPEG or PNG at quality 95, and readBytes returns those exact
        // bytes, which an uncompressed pick must hand back unchanged.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), if (png) "IMG_$id.png" else "IMG_$id.jpg")
        val format = if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 95, it) }
        // The content uri is backed by the file through the resolver shadow, so opening it reads
        // the written bytes.
        val uri = Uri.parse("content://media/external/images/media/$id")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        val media = LocalMedia().apply {
            // path holds the content uri and realPath the file path, the shape PictureSelector
            // gives from Android 10 on.
            this.id = id; path = uri.toString(); realPath = file.path; mimeType = if (png) "image/png" else "image/jpeg"
            this.width = width; this.height = height; size = file.length(); fileName = file.name
        }
        return media to file.readBytes()
    }

    /** A video in the gallery, copied into the app's sandbox as asked (isAndroidQTransform), with its first frame. */
    private fun galleryVideo(id: Long): Pair<LocalMedia, File> {
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_$id.mp4")
        // 300 KB seeded by id, so the same id always gives the same content.
        file.writeBytes(Random(id).nextBytes(300 * 1024))
        // Registers a 64x48 frame at time 1 for this file; the uploaded thumbnail is later
        // expected to have that size.
        ShadowMediaMetadataRetriever.addFrame(file.path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val media = LocalMedia().apply {
            // realPath names a device path with no file behind it; only androidQToPath points at
            // the written file.
            this.id = id; path = "content://media/external/video/media/$id"; realPath = "/storage/emulated/0/DCIM/VID_$id.mp4"
            androidQToPath = file.path; mimeType = "video/mp4"; size = file.length(); fileName = file.name
        }
        return media to file
    }

    /**
     * Decodes only the bounds, giving (width, height) without building a bitmap.
     */
    private fun decodeSize(bytes: ByteArray) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, it) }.let { it.outWidth to it.outHeight }

    // ------------------------------------------------------------------ album pick

    @Test
    fun albumPictureReachesThePageAsBase64CompressedWhenAskedAndACancelAnswersMinus7() {
        val (page, webView) = openPage()
        val (picture, original) = galleryPicture(11, 2000, 1500)

        // sizeType 1 asks for a compressed picture, and 0 for the original bytes.
        callFromPage(webView, "selectPicFromAlbum", JSONObject().put("sizeType", "1"), "cb_1")
        shadowOf(page).receiveResult(galleryOpened(page), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picture)))
        awaitPage(webView) { answer("cb_1") != null }
        assertEquals(0, answer("cb_1")!!.getInt("code"))
        val compressed = Base64.decode(answer("cb_1")!!.getJSONObject("data").getString("imgData"), Base64.DEFAULT)
        // 2000x1500 comes back as 1280x960: the long side is scaled to 1280 and the ratio kept
        // (2000 / 1280 = 1.5625, 1500 / 1.5625 = 960).
        assertEquals(1280 to 960, decodeSize(compressed))

        // Reset before each further pick, or the guard would swallow it.
        laterTap()
        callFromPage(webView, "selectPicFromAlbum", JSONObject().put("sizeType", "0"), "cb_2")
        shadowOf(page).receiveResult(galleryOpened(page), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picture)))
        awaitPage(webView) { answer("cb_2") != null }
        assertArrayEquals(original, Base64.decode(answer("cb_2")!!.getJSONObject("data").getString("imgData"), Base64.DEFAULT))

        laterTap()
        callFromPage(webView, "selectPicFromAlbum", JSONObject().put("sizeType", "1"), "cb_3")
        // A canceled pick with no data is answered with code -7.
        shadowOf(page).receiveResult(galleryOpened(page), Activity.RESULT_CANCELED, null)
        awaitPage(webView) { answer("cb_3") != null }
        assertEquals(-7, answer("cb_3")!!.getInt("code"))

        // A PNG, a screenshot say, reaches the page as well.
        laterTap()
        val (screenshot, pngBytes) = galleryPicture(12, 40, 30, png = true)
        callFromPage(webView, "selectPicFromAlbum", JSONObject().put("sizeType", "0"), "cb_4")
        shadowOf(page).receiveResult(galleryOpened(page), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(screenshot)))
        awaitPage(webView) { answer("cb_4") != null }
        assertArrayEquals(pngBytes, Base64.decode(answer("cb_4")!!.getJSONObject("data").getString("imgData"), Base64.DEFAULT))
    }

    // ------------------------------------------------------------------ video pick and OSS upload

    @Test
    fun pickedVideoLandsInOssWithItsThumbnailAndThePageSeesProgressTo4ThenResumeAndAMissingFile() {
        // Wi-Fi, so the pick goes ahead without the mobile-data warning.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val (page, webView) = openPage()
        callFromPage(webView, "selectVideo", JSONObject().put("id", "v1"), "cb_1")
        val (video, file) = galleryVideo(21)
        shadowOf(page).receiveResult(galleryOpened(page), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(video)))
        // Waits until the last status reported for v1 is 2 or 4.
        awaitPage(webView) { progress("v1").lastOrNull()?.first in setOf(2, 4) }

        val picked = answer("cb_1")!!
        assertEquals(0, picked.getInt("code"))
        // The OSS key is injury/ plus the page's id plus .mp4, and length is the file's byte
        // count.
        assertEquals("injury/v1.mp4", picked.getJSONObject("data").getString("ossFileName"))
        assertEquals(file.length(), picked.getJSONObject("data").getLong("length"))
        assertEquals(4 to 100, progress("v1").last())
        // Every report before the last has status 1; only the final one is 4 at 100.
        assertTrue(progress("v1").dropLast(1).all { it.first == 1 })
        assertArrayEquals(file.readBytes(), backend.server.ossObject(bucket, "injury/v1.mp4"))
        // The thumbnail is stored under the same name with .jpeg, with the frame's 64x48 size.
        assertEquals(64 to 48, decodeSize(backend.server.ossObject(bucket, "injury/v1.jpeg")!!))

        // Back on the page: resuming the known upload answers its state and runs it again.
        scripts.clear()
        callFromPage(webView, "resumeVideoUpload", JSONObject().put("id", "v1"), "cb_2")
        awaitPage(webView) { progress("v1").lastOrNull()?.first in setOf(2, 4) }
        assertEquals(4, answer("cb_2")!!.getJSONObject("data").getInt("status"))
        assertEquals(4 to 100, progress("v1").last())

        // The local file is gone: the page is told 3, and no upload is tried.
        scripts.clear()
        file.delete()
        callFromPage(webView, "resumeVideoUpload", JSONObject().put("id", "v1"), "cb_3")
        // There is no condition to wait for, so awaitPage simply runs the looper for 2 s; then
        // only (3, 0) may have arrived.
        val end = System.currentTimeMillis() + 2000
        awaitPage(webView) { System.currentTimeMillis() > end }
        assertEquals(listOf(3 to 0), progress("v1"))
    }

    @Test
    fun videoNeedsANetworkAndAsksBeforeUsingMobileData() {
        // With no network, the pick is refused with a toast and no gallery is opened.
        network(null)
        val (page, webView) = openPage()
        callFromPage(webView, "selectVideo", JSONObject().put("id", "v2"), "cb_1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("网络未连接，请检查当前网络", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivityForResult)

        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        callFromPage(webView, "selectVideo", JSONObject().put("id", "v2"), "cb_2")
        // On cellular, the pick first shows NetWarningDialog.
        var dialog = ShadowDialog.getLatestDialog() as NetWarningDialog
        // tv_know declines: the page gets -7 and no gallery opens.
        dialog.findViewById<View>(R.id.tv_know)!!.performClick()
        awaitPage(webView) { answer("cb_2") != null }
        assertEquals(-7, answer("cb_2")!!.getInt("code"))
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(page).nextStartedActivityForResult)

        callFromPage(webView, "selectVideo", JSONObject().put("id", "v2"), "cb_3")
        dialog = ShadowDialog.getLatestDialog() as NetWarningDialog
        // tv_work_now accepts: the dialog closes and the gallery opens.
        dialog.findViewById<View>(R.id.tv_work_now)!!.performClick()
        assertFalse(dialog.isShowing)
        galleryOpened(page)
    }

    // ------------------------------------------------------------------ call recording

    /** The device's media store with one screenshot taken just now. */
    class ScreenshotMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row for any query, filling only the columns asked for. DATE_ADDED is the
         * current time in seconds, so the screenshot reads as just taken.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // The projection must be non-null; a query without one throws here.
            cursor.addRow(projection!!.map {
                when (it) {
                    MediaStore.Images.Media.DATA -> "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png"
                    MediaStore.Images.Media.DISPLAY_NAME -> "Screenshot_20240101.png"
                    MediaStore.Images.Media.DATE_ADDED -> System.currentTimeMillis() / 1000
                    else -> null
                }
            })
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes change nothing and report no rows affected.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The page asks to record for [orderId]; the host grants the microphone and starts the service. */
    private fun startRecording(activity: Activity, webView: WebView, orderId: String) =
        Robolectric.buildService(AudioRecordService::class.java, run {
            // The run block sends startRecord, answers the RECORD_AUDIO request with a grant, and
            // returns the service intent the app started. That intent builds the service, which is
            // then created and given start id 1.
            callFromPage(webView, "startRecord", JSONObject().put("orderId", orderId), "cb_1")
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(activity).lastRequestedPermission
            // The request must ask for RECORD_AUDIO and nothing else.
            assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
            // Granted on the app shadow before the result is delivered, so a later permission
            // check also passes.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService!!
        }).create().startCommand(0, 1)

    /**
     * The server's voice records for one order id.
     */
    private fun voices(orderId: String) = data.getAsJsonArray("voices").map { it.asJsonObject }.filter { it["orderId"].asString == orderId }

    @Test
    fun recordingForAnOrderIsSavedWithItsDurationAndAScreenshotMeanwhileIsLogged() {
        // Registers the provider under the media store authority so the app's screenshot query
        // reaches it.
        Robolectric.setupContentProvider(ScreenshotMediaStore::class.java, MediaStore.AUTHORITY)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first PageWebViewFragment is the tab whose WebView receives the bridge calls.
        val workTab = main.supportFragmentManager.fragments.filterIsInstance<PageWebViewFragment>().first()
        val webView = workTab.requireView().findViewById<WebView>(R.id.mWebView)
        val service = startRecording(main, webView, "ORD-1001")

        // The change notice on the images uri reaches content observers; the screenshot must then
        // be logged against the order being recorded.
        app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        awaitMain { data.getAsJsonArray("screenshotLogs").size() > 0 }
        assertEquals("ORD-1001", data.getAsJsonArray("screenshotLogs")[0].asJsonObject["orderId"].asString)

        callFromPage(webView, "stopRecord", JSONObject(), "cb_2")
        awaitMain { voices("ORD-1001").isNotEmpty() }
        // The service is destroyed only once the voice has been saved.
        service.destroy()
        val voice = voices("ORD-1001").single()
        assertTrue(voice["duration"].asLong > 0)
        // The saved duration must equal endTime minus startTime.
        assertEquals(voice["endTime"].asLong - voice["startTime"].asLong, voice["duration"].asLong)
        assertEquals("2", voice["uploadSource"].asString)
        val stored = data.getAsJsonObject("uploads")[voice["fileId"].asString].asJsonObject
        assertTrue(stored["size"].asInt > 0)
        // The local audio file is removed after a successful upload.
        awaitMain { File(AudioFileHelper.audioDir).listFiles().isNullOrEmpty() }
    }

    @Test
    fun segmentWhoseUploadFailsIsKeptAndUploadedOnTheNextStart() {
        val (page, webView) = openPage()
        val service = startRecording(page, webView, "ORD-1002")
        // The real URL is kept so it can be restored before the next start.
        val audioUrl = UserSession.ServerConfig.audioUrl
        UserSession.ServerConfig.audioUrl = "http://127.0.0.1:1/"   // the audio server cannot be reached
        callFromPage(webView, "stopRecord", JSONObject(), "cb_2")
        service.destroy()
        // The failure leaves one LitePal row with errorTimes 1, no voice on the server, and the
        // recorded file still on disk.
        awaitMain { LitePal.findAll(AudioFileModel::class.java).singleOrNull()?.errorTimes == 1L }
        assertTrue(voices("ORD-1002").isEmpty())
        val bytes = File(AudioFileHelper.audioDir).listFiles()!!.single().readBytes()
        assertTrue(bytes.isNotEmpty())

        // An empty segment an earlier run left behind: it goes with its row, and does not hold the kept one back.
        val empty = File(AudioFileHelper.audioDir, "1000.aac").apply { createNewFile() }
        // Saved through LitePal so the next start finds it next to the kept segment.
        AudioFileModel().apply { startTime = 1000; endTime = 2000; duration = 1000; localPath = empty.absolutePath; taskList = "ORD-1003" }.save()

        UserSession.ServerConfig.audioUrl = audioUrl
        // A new MainActivity start, with the audio URL restored, is expected to upload the pending
        // segments.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { voices("ORD-1002").isNotEmpty() }
        assertTrue(voices("ORD-1002").single()["duration"].asLong > 0)
        awaitMain { File(AudioFileHelper.audioDir).listFiles().isNullOrEmpty() }
        // The empty segment's row is deleted, not uploaded.
        assertTrue(LitePal.where("taskList = ?", "ORD-1003").find(AudioFileModel::class.java).isEmpty())
        // The stored upload's size equals the kept file's bytes.
        assertEquals(bytes.size, data.getAsJsonObject("uploads")[voices("ORD-1002").single()["fileId"].asString].asJsonObject["size"].asInt)
    }
}
