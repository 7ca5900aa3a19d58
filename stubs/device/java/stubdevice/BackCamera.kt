// Device stand-in for the start command and the tests: the phone's back camera, as CameraX's camera2
// backend finds it under Robolectric (the lens, its capture sessions and the frames its image reader gets).
package stubdevice

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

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
        // Results report AF focused-locked, AE and AWB converged and flash ready from the first
        // frame, whatever triggers the request holds, and AWB mode stays AUTO even when the
        // request sets another; a real camera starts these states inactive and reports the modes
        // it applied.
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

    /**
     * No check is made that the targets are outputs of this session, whereas a real session throws
     * IllegalArgumentException for such a request.
     */
    private fun still(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        val sequence = SEQUENCES.incrementAndGet()
        for (request in requests) {
            // Only JPEG image-reader targets get an image here; a real camera fills every target
            // surface of the request.
            val timestamp = request.targets.mapNotNull { BackCamera.expose(it) }.firstOrNull() ?: System.nanoTime()
            deliver(request, timestamp, executor, callback)
        }
        // The frame number passed is the newest across all sessions, possibly a streaming frame,
        // while a real camera gives the last frame of this sequence.
        executor.execute { callback?.onCaptureSequenceCompleted(session, sequence, FRAMES.get()) }
        return sequence
    }

    private fun stream(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        stop()
        // Repeating requests here only send callbacks; unlike a real camera, no frame ever reaches
        // the request's target surfaces.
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

    /**
     * Stopping here sends neither onCaptureSequenceCompleted nor onCaptureSequenceAborted for the
     * repeating sequence, which a real session does.
     */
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
