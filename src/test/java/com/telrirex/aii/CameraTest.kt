package com.telrirex.aii

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.TextView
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.luck.picture.lib.entity.LocalMedia
import com.telrirex.aii.activity.CameraActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.camera.CameraPreviewBaseFragment
import com.telrirex.aii.camera.CameraPreviewFragment
import com.telrirex.aii.camera.CameraViewFragment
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/** Jobs 26 (the web page's camera) and 22 (the checklist's CameraX camera). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackCameraSession::class, BackCameraImage::class, DisplaySurfaceView::class])
class CameraTest {
    private lateinit var backend: Backend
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

    /** Opens an order's checklist as the page bridge does, and waits for its rows. */
    private fun openChecklist(orderId: String): PhotoDetailActivty {
        val intent = Intent(app, PhotoDetailActivty::class.java)
            .putExtra(PhotoDetailActivty.caseNoKey, "C$orderId").putExtra(PhotoDetailActivty.orderIdKey, orderId)
        val activity = Robolectric.buildActivity(PhotoDetailActivty::class.java, intent).setup().get()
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

/**
 * The phone's back camera, as CameraX's camera2 backend finds it: one lens registered with the
 * camera service (4:3 sensor, 1600x1200 at most, flash, exposure -6..6). Its sessions are
 * [BackCameraSession]; a still capture gives a plain grey JPEG of the size the app's reader asked.
 */
object BackCamera {
    private val frames = HashMap<ImageReader, ByteArray>()

    fun register() {
        val info = ShadowCameraCharacteristics.newCameraCharacteristics()
        val set = Shadow.extract<ShadowCameraCharacteristics>(info)
        val sizes = listOf(Size(1600, 1200), Size(1280, 960), Size(1280, 720), Size(640, 480), Size(320, 240), Size(176, 144))
        val streams = StreamConfigurationMapBuilder.newBuilder()
        // The HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE), YCbCr_420_888.
        for (format in listOf(0x21, 0x22, 0x23)) {
            sizes.forEach { streams.addOutputSize(format, it) }
        }
        set.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
        set.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        set.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        set.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        set.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        set.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        set.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-6, 6))
        set.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 3))
        set.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF,
            CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
        set.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_OFF,
            CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH))
        set.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_OFF, CameraMetadata.CONTROL_AWB_MODE_AUTO))
        set.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
        set.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        set.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
        set.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1)
        set.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1600, 1200))
        set.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(1600, 1200))
        set.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        set.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        shadowOf(manager).addCamera("0", info)
    }

    fun jpeg(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** Exposes one frame on [surface] when it is an image reader's; returns that frame's timestamp. */
    fun expose(surface: Surface): Long? {
        if (!surface.javaClass.name.endsWith("ShadowImageReader\$FakeSurface")) return null
        val shadow: ShadowImageReader = ReflectionHelpers.getField(surface, "this\$0")
        val reader: ImageReader = ReflectionHelpers.getField(shadow, "imageReader")
        if (reader.imageFormat != ImageFormat.JPEG) return null
        synchronized(frames) { frames[reader] = jpeg(reader.width, reader.height) }
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
        return ReflectionHelpers.getField<AtomicLong>(shadow, "imageCount").get()
    }

    fun frame(reader: ImageReader): ByteArray = synchronized(frames) { frames.getValue(reader) }
}

/**
 * A capture session on [BackCamera]: a repeating request streams frames (3A converged) every
 * 33 ms; each still capture exposes a frame on its image-reader targets and completes with the
 * frame's timestamp.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class BackCameraSession : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSessionImpl
    private var streaming: ScheduledFuture<*>? = null

    private fun result(request: CaptureRequest, timestamp: Long, frame: Long): TotalCaptureResult {
        val result = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
            .set(CaptureResult.CONTROL_AF_MODE, request.get(CaptureRequest.CONTROL_AF_MODE) ?: CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            .set(CaptureResult.CONTROL_AF_STATE, CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED)
            .set(CaptureResult.CONTROL_AE_MODE, request.get(CaptureRequest.CONTROL_AE_MODE) ?: CameraMetadata.CONTROL_AE_MODE_ON)
            .set(CaptureResult.CONTROL_AE_STATE, CameraMetadata.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO)
            .set(CaptureResult.CONTROL_AWB_STATE, CameraMetadata.CONTROL_AWB_STATE_CONVERGED)
            .set(CaptureResult.FLASH_STATE, CameraMetadata.FLASH_STATE_READY)
            .build()
        ReflectionHelpers.setField(result, "mRequest", request)
        ReflectionHelpers.setField(result, "mFrameNumber", frame)
        return result
    }

    private fun deliver(request: CaptureRequest, timestamp: Long, executor: Executor, callback: CameraCaptureSession.CaptureCallback?) {
        val frame = FRAMES.incrementAndGet()
        val result = result(request, timestamp, frame)
        executor.execute {
            callback?.onCaptureStarted(session, request, timestamp, frame)
            callback?.onCaptureCompleted(session, request, result)
        }
    }

    private fun still(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        val sequence = SEQUENCES.incrementAndGet()
        for (request in requests) {
            val timestamp = request.targets.mapNotNull { BackCamera.expose(it) }.firstOrNull() ?: System.nanoTime()
            deliver(request, timestamp, executor, callback)
        }
        executor.execute { callback?.onCaptureSequenceCompleted(session, sequence, FRAMES.get()) }
        return sequence
    }

    private fun stream(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        stop()
        streaming = SENSOR.scheduleAtFixedRate({ deliver(request, System.nanoTime(), executor, callback) }, 0, 33, TimeUnit.MILLISECONDS)
            .also { synchronized(STREAMS) { STREAMS.add(it) } }
        return SEQUENCES.incrementAndGet()
    }

    private fun stop() {
        streaming?.let { it.cancel(false); synchronized(STREAMS) { STREAMS.remove(it) } }
        streaming = null
    }

    private fun Handler?.executor(): Executor = Executor { (this ?: Handler(Looper.getMainLooper())).post(it) }

    @Implementation
    public override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        stream(request, handler.executor(), callback)

    @Implementation
    public override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        stream(request, executor, callback)

    @Implementation
    public override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        still(listOf(request), handler.executor(), callback)

    @Implementation
    public override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        still(listOf(request), executor, callback)

    @Implementation
    fun captureBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        still(requests, handler.executor(), callback)

    @Implementation
    fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        still(requests, executor, callback)

    @Implementation
    fun stopRepeating() = stop()

    @Implementation
    fun abortCaptures() = stop()

    @Implementation
    public override fun close() {
        stop()
        super.close()
    }

    companion object {
        private val SENSOR = Executors.newSingleThreadScheduledExecutor { Thread(it, "back-camera").apply { isDaemon = true } }
        private val FRAMES = AtomicLong()
        private val SEQUENCES = AtomicInteger()
        private val STREAMS = HashSet<ScheduledFuture<*>>()

        /** Stops every stream still running when a test ends. */
        fun powerOff() = synchronized(STREAMS) {
            STREAMS.forEach { it.cancel(false) }
            STREAMS.clear()
        }
    }
}

/** A frame from [BackCamera] as the app's image reader hands it over: one JPEG plane. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class BackCameraImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject private lateinit var image: Any

    @Implementation
    fun getPlanes(): Array<Image.Plane> {
        val buffer = ByteBuffer.wrap(BackCamera.frame(ReflectionHelpers.getField(image, "this\$0")))
        return arrayOf(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer() = buffer
        })
    }
}

/** The display: a SurfaceView gets a surface of the size it asks for, as the window system gives it. */
@Implements(SurfaceView::class)
class DisplaySurfaceView : ShadowSurfaceView() {
    private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        private val displaySurface by lazy { Surface(SurfaceTexture(0)) }
        override fun getSurface(): Surface = displaySurface
        override fun setFixedSize(width: Int, height: Int) {
            Handler(Looper.getMainLooper()).post {
                callbacks.toList().forEach { it.surfaceCreated(this) }
                emitSurfaceChanged(PixelFormat.RGBA_8888, width, height)
            }
        }
    }

    @Implementation
    public override fun getHolder(): SurfaceHolder = holder
}
