package com.telrirex.aii

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telrirex.aii.activity.PhotoDetailActivty
import com.telrirex.aii.adapter.PhotoDetailAdapter
import com.telrirex.aii.camerax.v2.CameraxFragmentV2
import com.telrirex.aii.media.media.UploadImageService
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.viewmodel.PhotoDetailViewModel
import library.PhotoDao
import library.UserSession
import org.litepal.LitePal
import org.robolectric.annotation.Config
import stubdevice.BackCamera
import stubdevice.BackCameraImage
import stubdevice.BackCameraSession
import stubdevice.DisplaySurfaceView
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.luck.picture.lib.entity.LocalMedia
import com.telrirex.aii.activity.CameraActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.camera.CameraPreviewBaseFragment
import com.telrirex.aii.camera.CameraPreviewFragment
import com.telrirex.aii.camera.CameraViewFragment
import com.telrirex.aii.camerax.FeedbackCircleView
import com.telrirex.aii.webview.WebViewJavascriptBridge
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The web page's camera and the checklist's CameraX camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackCameraSession::class, BackCameraImage::class, DisplaySurfaceView::class])
class CameraTest {
    private lateinit var backend: Backend
    private lateinit var checklistRun: ActivityController<PhotoDetailActivty>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend()
        // A new process: the shutter's debounce clock starts unset.
        CameraPreviewBaseFragment.lastClickTime = 0
    }

    @After
    fun tearDown() {
        BackCameraSession.powerOff()
        // The next test's CameraX starts afresh, on that test's camera service.
        ProcessCameraProvider.shutdown().get()
        backend.stop()
    }

    /** An H5 page in PageWebViewActivity and the bridge object its script talks to. */
    private fun openPage(): Pair<PageWebViewActivity, WebView> {
        val intent = Intent(app, PageWebViewActivity::class.java)
            .putExtra(PageWebViewActivity.URL_KEY, backend.server.baseUrl() + "h5/index.html")
            .putExtra(PageWebViewActivity.TITLE_KEY, "page")
        val activity = Robolectric.buildActivity(PageWebViewActivity::class.java, intent).setup().get()
        return activity to find(activity.window.decorView, WebView::class.java)!!
    }

    private fun <T : View> find(view: View, cls: Class<T>): T? {
        if (cls.isInstance(view)) return cls.cast(view)
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), cls)?.let { return it }
        }
        return null
    }

    /** What the page's script sends for `callHandler("invokeNative", {method, data}, cb)`. */
    private fun callFromPage(webView: WebView, method: String, data: JSONObject) {
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME)
            as WebViewJavascriptBridge
        bridge.send("invokeNative", JSONObject().put("method", method).put("data", data).toString(), "cb_1")
    }

    /** The answer the bridge handed back to the page's callback "cb_1". */
    private fun answerToPage(webView: WebView): JSONObject? {
        val script = shadowOf(webView).lastEvaluatedJavascript ?: return null
        if (!script.startsWith("WebViewJavascriptBridge._handleResponse(")) return null
        val args = JSONArray("[" + script.substringAfter("(").substringBeforeLast(")") + "]")
        assertEquals("cb_1", args.getString(0))
        return JSONObject(args.getString(1))
    }

    /** The page asks for a camera picture; CameraActivity opens as the app starts it. */
    private fun startWebCamera(page: PageWebViewActivity, webView: WebView, sizeType: String): Pair<Intent, CameraActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        callFromPage(webView, "getCameraImageData", JSONObject().put("sizeType", sizeType).put("cameraDirection", "1"))
        var started: Intent? = null
        awaitMain { shadowOf(page).nextStartedActivityForResult?.intent?.also { started = it } != null }
        assertEquals(CameraActivity::class.java.name, started!!.component!!.className)
        return started!! to Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
    }

    private fun shoot(camera: CameraActivity): CameraViewFragment {
        camera.findViewById<View>(R.id.capture_button).performClick()
        var confirm: CameraViewFragment? = null
        awaitMain {
            confirm = camera.supportFragmentManager.fragments.filterIsInstance<CameraViewFragment>()
                .firstOrNull { it.isResumed }
            confirm != null
        }
        return confirm!!
    }

    @Test
    fun webCameraHandsTheCompressedPictureToThePage() {
        val (page, webView) = openPage()
        val (started, camera) = startWebCamera(page, webView, "1")
        val preview = camera.supportFragmentManager.fragments.filterIsInstance<CameraPreviewFragment>().single()
        assertEquals("1", preview.sizeType)
        assertTrue(!preview.cameraView.backCamera)

        shoot(camera)
        camera.findViewById<View>(R.id.sureText).performClick()
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val media = shadowOf(camera).resultIntent.getParcelableExtra<LocalMedia>("localMedia")!!
        assertTrue(File(media.path).isFile)
        assertTrue(File(media.compressPath).isFile)

        shadowOf(page).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        var answer: JSONObject? = null
        awaitMain { answerToPage(webView)?.also { answer = it } != null }
        assertEquals(0, answer!!.getInt("code"))
        val bytes = Base64.decode(answer!!.getJSONObject("data").getString("imgData"), Base64.DEFAULT)
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, size)
        // The lens gives 1600x1200; the page asked for the compressed picture (longer side 1280).
        assertEquals(1280, maxOf(size.outWidth, size.outHeight))
        assertEquals(960, minOf(size.outWidth, size.outHeight))
    }

    @Test
    fun webCameraCancelGoesBackToThePreviewThenAnswersAnEmptyImage() {
        val (page, webView) = openPage()
        val (started, camera) = startWebCamera(page, webView, "0")
        shoot(camera)
        camera.findViewById<View>(R.id.cancelText).performClick()
        awaitMain { camera.supportFragmentManager.fragments.any { it is CameraPreviewFragment && it.isResumed } }
        camera.findViewById<View>(R.id.back_layout).performClick()
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)

        shadowOf(page).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        var answer: JSONObject? = null
        awaitMain { answerToPage(webView)?.also { answer = it } != null }
        assertEquals(0, answer!!.getInt("code"))
        assertEquals("", answer!!.getJSONObject("data").getString("imgData"))
    }

    @Test
    fun checklistAddTileShootsIntoTheGroupAndTheLookButtonOpensTheNewest() {
        UserSession.UserProfile.token = "stub-token-10001"
        BackCamera.register()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val earlier = File(app.filesDir, "earlier.jpg").apply { writeBytes(BackCamera.jpeg(640, 480)) }
        PhotoDao.save(PhotoItem().apply {
            isLocal = true; orderId = "O1001"; type = "1001"; typeName = "车辆正面"; picUrl = earlier.absolutePath; uploadStatus = 2
        })
        val checklist = openChecklist("O1001")
        val fm = checklist.supportFragmentManager
        addTile(checklist, "车辆正面").performClick()
        until { (fm.findFragmentByTag("CameraxFragmentV2") as CameraxFragmentV2?)?.isResumed == true }
        val camera = fm.findFragmentByTag("CameraxFragmentV2")!!.requireView()
        assertEquals("1", camera.findViewById<TextView>(R.id.num_tv).text.toString())

        camera.findViewById<View>(R.id.take_pic).performClick()
        until { camera.findViewById<TextView>(R.id.num_tv).text.toString() == "2" }
        val group = ViewModelProvider(checklist).get(PhotoDetailViewModel::class.java).getShowData().value!!
            .single { it.type == 2 && it.photoSecondKind.type == "1001" }.photoSecondKind
        val shot = group.photoItems.last()
        assertEquals("车辆正面", shot.typeName)
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shot.picUrl, size)
        // The 1600x1200 capture, shrunk into 1365x1024 and set on a square.
        assertEquals(1365 to 1365, size.outWidth to size.outHeight)
        assertEquals(1, LitePal.where("picUrl = ?", shot.picUrl).find(PhotoItem::class.java).size)
        val upload = shadowOf(app).nextStartedService
        assertEquals(UploadImageService::class.java.name, upload.component!!.className)
        assertEquals(shot.picUrl, upload.getParcelableExtra<PhotoItem>("photo")!!.picUrl)

        camera.findViewById<View>(R.id.abulm_iv).performClick()
        until { fm.findFragmentByTag("LookPhotoFragment")?.view != null }
        val pager = fm.findFragmentByTag("LookPhotoFragment")!!.requireView().findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun checklistCameraMarksFocusWhereTappedAndComesBackAfterTheScreenTurns() {
        UserSession.UserProfile.token = "stub-token-10001"
        BackCamera.register()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = openCamera(openChecklist("O1001"))
        val preview = camera.findViewById<View>(R.id.preview_view)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300f, 400f, 0))
        }
        val circle = find(camera, FeedbackCircleView::class.java)!!
        assertEquals(300f - circle.width / 2 to 400f - circle.height / 2, circle.translationX to circle.translationY)

        // The phone turns: the checklist comes back with the camera on top.
        checklistRun.recreate()
        openCamera(checklistRun.get(), tapAdd = false)
    }

    @Test
    fun checklistCameraWithoutALensSaysSo() {
        // No lens registered: binding the back camera fails.
        UserSession.UserProfile.token = "stub-token-10001"
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openCamera(openChecklist("O1001"))
        assertEquals(app.getString(R.string.fs_camera_preview_failure), ShadowToast.getTextOfLatestToast())
    }

    /** Opens the camera from the add tile of "车辆正面" (or waits for it to be back); its view. */
    private fun openCamera(checklist: PhotoDetailActivty, tapAdd: Boolean = true): View {
        if (tapAdd) addTile(checklist, "车辆正面").performClick()
        val fm = checklist.supportFragmentManager
        until { (fm.findFragmentByTag("CameraxFragmentV2") as CameraxFragmentV2?)?.isResumed == true }
        return fm.findFragmentByTag("CameraxFragmentV2")!!.requireView()
    }

    /** Opens an order's checklist as the page bridge does, and waits for its rows. */
    private fun openChecklist(orderId: String): PhotoDetailActivty {
        val intent = Intent(app, PhotoDetailActivty::class.java)
            .putExtra(PhotoDetailActivty.caseNoKey, "C$orderId").putExtra(PhotoDetailActivty.orderIdKey, orderId)
        checklistRun = Robolectric.buildActivity(PhotoDetailActivty::class.java, intent).setup()
        val activity = checklistRun.get()
        until { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as PhotoDetailAdapter?)?.data?.isNotEmpty() == true }
        return activity
    }

    /** The add button on the last tile of the photo group [typeName]. */
    private fun addTile(activity: PhotoDetailActivty, typeName: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val position = (list.adapter as PhotoDetailAdapter).data.indexOfFirst { it.type == 2 && it.photoSecondKind.typeName == typeName }
        list.scrollToPosition(position)
        var add: View? = null
        until {
            val grid = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<RecyclerView>(R.id.rv_photo)
            add = grid?.adapter?.let { grid.findViewHolderForAdapterPosition(it.itemCount - 1) }?.itemView?.findViewById(R.id.iv_last)
            add?.visibility == View.VISIBLE
        }
        return add!!
    }

    /** Runs the main looper a frame at a time (so layouts happen) until [done]. */
    private fun until(done: () -> Boolean) = awaitMain(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        done()
    }
}
