/*
 * Runs a CameraX photo screen inside a fragment. onActivityCreated loads the shutter sound, starts
 * a single-thread executor and the gesture detectors, then initViews finds the views, binds
 * preview and capture to the view lifecycle, and restores flash and toolbar state from
 * preferences. Taps on the preview focus and meter, pinches step the linear zoom, and toolbar
 * clicks go through onClick to the exposure, flash, lens and menu handlers. takePhoto plays a
 * sound, blacks out the preview briefly and passes the captured bytes and sensor rotation to
 * onPhotoCaptured. camera, imageCapture and flashMode are shared by every step, and each rebind
 * builds a new ImageCapture, so the flash mode has to be applied again after it.
 */
package com.telrirex.aii.camerax.v2

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.telrirex.aii.camerax.FeedbackCircleView
import com.telrirex.aii.R
import com.telrirex.aii.camerax.utils.CameraXImageUtil
import com.telrirex.aii.camerax.wheel.ContainerTextView
import com.telrirex.aii.camerax.wheel.WheelView
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import library.PreferenceUtils
import library.SettingKeys
import library.ToastUtil

/**
 * Open, so a subclass can override onPhotoCaptured to receive captured photos and can call
 * takePhoto, bindCameraUseCases and setWheelTouchIntercepted.
 */
open class BaseCameraxFragmentV2 : Fragment(), View.OnClickListener {
    lateinit var mRootView: View
    lateinit var mCameraxPreview: PreviewView
    private lateinit var feedbackCircleView: FeedbackCircleView
    private lateinit var mEpIV: ImageView
    private lateinit var mFlashIV: ImageView
    private lateinit var mTurnIV: ImageView
    private lateinit var mLightIV: ImageView
    private lateinit var mMoreIV: ImageView
    private lateinit var seekBar: SeekBar
    lateinit var photoWheelView: WheelView
    lateinit var guideImage: ImageView
    lateinit var abulmImage: ImageView
    lateinit var numText: TextView
    lateinit var leastNumText: ContainerTextView

    // state
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var preview: Preview
    private lateinit var camera: Camera
    private lateinit var imageCapture: ImageCapture
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Starts on the back lens and is changed only by switchCamera. bindCameraUseCases reads it to
     * build the selector.
     */
    var lensFacing = CameraSelector.LENS_FACING_BACK
        private set
    private val logTag = "BaseCameraxFragment"
    /**
     * Starts at -1 and is set by applyExposureRange, which always starts it at 0. The seek bar
     * listener then keeps it equal to progress plus the range minimum.
     */
    private var exposureIndex = -1
    private val autoHideDelay = 3_000L
    /**
     * Posts work to the main thread. It runs the seek bar auto-hide, and it brings the capture
     * error callback, which runs on cameraExecutor, back to the UI thread.
     */
    private val mainBiuHandler = Handler(Looper.getMainLooper())
    private var moreExpanded = false
    // 1：自动，2：开启，3：关闭，负数：手电筒常亮
    private var flashMode = 1

    // 音效/快门闪屏
    private val soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    private var soundId = 0
    /**
     * Both delays are posted at the same moment, so the preview is black from about 50 ms to 100
     * ms after the shutter press.
     */
    private val shutterOnDelay = 50L
    private val shutterOffDelay = 100L
    /**
     * Kept as a single instance so removeCallbacks can cancel a hide that is already pending
     * before a new one is posted.
     */
    private val hideSeekBarRun = Runnable { seekBar.visibility = View.GONE }

    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private lateinit var simpleGestureDetector: GestureDetector

    /**
     * Single taps only. Before a camera is bound, the tap is ignored.
     */
    private val simpleListener = object: GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (!::camera.isInitialized) return false
            // 设置焦点
            val point = mCameraxPreview.meteringPointFactory.createPoint(e.x, e.y)
            val action = FocusMeteringAction.Builder(point).build()
            camera.cameraControl.startFocusAndMetering(action)
            // 绘制焦点
            val newX:Float = (e.x - feedbackCircleView.width / 2)
            val newY:Float = (e.y - feedbackCircleView.height / 2)
            feedbackCircleView.playAt(newX, newY)
            feedbackCircleView.performClick()
            return false
        }
    }

    /**
     * Only the direction of the scale factor matters, not its size. Each onScale call moves the
     * zoom by one fixed step. Returning false makes the detector keep measuring the factor from
     * the last handled event, which does not change the sign test.
     */
    private val simpleScaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFator = detector.scaleFactor
            Log.d(logTag, "缩放因子 scaleFator=$scaleFator")
            if (scaleFator > 1f) {
                // 放大操作
                adjustZoom(true)
            } else {
                // 缩小操作
                adjustZoom(false)
            }

            return false
        }
    }

    /**
     * Linear zoom, kept in the range 0 to 1 by adjustZoom.
     */
    private var zoomLevel = 0f

    /**
     * Called on the cameraExecutor thread, and only when the image converted to a non-null byte
     * array. The default body does nothing.
     */
    open fun onPhotoCaptured(imageRotationDegrees:Int, byteArray: ByteArray) {

    }

    /**
     * 调整放大
     * @param isScaleUp 是否忘放大调整
     */
    private fun adjustZoom(isScaleUp: Boolean) {
        // Steps of 0.016 mean about 63 pinch events take the zoom from 0 to full. For example,
        // 0.99 plus one step gives 1.006, which is clamped to 1. If the camera is not yet bound,
        // the exception is caught and only logged.
        try {
            if (isScaleUp) {
                zoomLevel += 0.016f
            } else {
                zoomLevel -= 0.016f
            }
            if (zoomLevel > 1f) {
                zoomLevel = 1f
            } else if (zoomLevel < 0f) {
                zoomLevel = 0f
            }
            camera.cameraControl.setLinearZoom(zoomLevel)
        } catch (e: Exception) {
            Log.d(logTag, "缩放异常${e.message}")
        }
    }

    /** 快门闪黑效果 */
    private fun showShutterFlash() {
        mCameraxPreview.foreground = ColorDrawable(Color.BLACK)
    }

    private fun clearShutterFlash() {
        mCameraxPreview.foreground = null
    }

    /**
     * The new ImageCapture is created first so it takes the current display rotation. unbindAll
     * frees the old lens before the new selector is bound. If binding fails, camera keeps its
     * previous value, the preview still gets its surface, and the exposure range is applied to
     * that camera.
     */
    fun bindCameraUseCases() {
        createImageCapture()
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        cameraProvider.unbindAll()
        try {
            camera = cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, imageCapture)
        } catch (e: Exception) {
            Log.e(logTag, "Use case binding failed", e)
            ToastUtil.showRes(R.string.fs_camera_preview_failure)
        }
        // ★ 重点：把预览的 SurfaceProvider 接到 PreviewView
        preview.setSurfaceProvider(mCameraxPreview.surfaceProvider)
        // 设置亮度范围
        updateExposureRange()
    }

    /**
     * A failed sound is ignored, so it never blocks the capture.
     */
    fun takePhoto() {
        try {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        } catch (_: Exception) {
        }

        mCameraxPreview.postDelayed({ showShutterFlash() }, shutterOnDelay)
        mCameraxPreview.postDelayed({ clearShutterFlash() }, shutterOffDelay)
        // 拿到内存里的byteArray进行处理
        imageCapture.takePicture(cameraExecutor, object: ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                val byteArray = CameraXImageUtil.imageToByteArray(image)
                // Gives the degrees needed to rotate the sensor output so it matches the capture's
                // target rotation.
                val rotation = camera.cameraInfo.getSensorRotationDegrees(imageCapture.targetRotation)
                if (byteArray != null) {
                    onPhotoCaptured(rotation, byteArray)
                }
                // 千万记得关闭image,否则不会再有image回调了
                image.close()
            }

            override fun onError(exception: ImageCaptureException) {
                super.onError(exception)
                // Touch interception on the wheel is turned off on the main thread, so a failed
                // capture leaves the wheel usable again.
                mainBiuHandler.post { setWheelTouchIntercepted(false) }
                ToastUtil.show(exception.message)
            }
        })
    }


    // 切换镜头重新绑定
    private fun switchCamera() {
        // 先查询当前是否存在另一镜头
        if (!hasBackCamera() || !hasFrontCamera())
            // Switching only happens when the device has both a front and a back lens.
            return
        lensFacing =
            if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT
            else CameraSelector.LENS_FACING_BACK
        bindCameraUseCases()
        // The fresh ImageCapture starts with the default flash mode; the chosen one is set again.
        applyFlashMode(flashMode)
    }

    // 切换为闪光灯
    private fun toggleFlashLight() {
        // Negating flips between torch and the saved mode. This path does not write the mode to
        // preferences.
        flashMode = -flashMode
        applyFlashMode(flashMode)
    }

    // 切换闪光灯模式
    private fun cycleFlashMode() {
        // Leaving torch mode always returns to auto. Otherwise the modes cycle: 1 becomes 2; 2
        // becomes 0, which is remapped to 3; 3 becomes 4 mod 3, which is 1. So the order is auto,
        // on, off, auto.
        if (flashMode < 0) {
            flashMode = 1
            applyFlashMode(1)
        } else {
            flashMode = (flashMode + 1) % 3
            if (flashMode == 0) {
                flashMode = 3
            }
            applyFlashMode(flashMode)
        }
    }

    private fun toggleMoreMenu() {
        // When showExpand is true the four tool icons are hidden. Otherwise they are shown.
        val showExpand = (!moreExpanded)
        // 切换“更多”按钮图标（展开/收起）
        mMoreIV.setImageResource(if (showExpand) R.drawable.camera_fenlan else R.drawable.camera_more)

        // 同步显隐曝光、闪光、照明、摄像头切换
        val vis = if (showExpand) View.GONE else View.VISIBLE
        mEpIV.visibility = vis
        mFlashIV.visibility = vis
        mTurnIV.visibility = vis
        mLightIV.visibility = vis

        moreExpanded = !moreExpanded
        // Saved as "true" or "false", and initViews reads it back to restore the layout.
        PreferenceUtils.putString(SettingKeys.hideToolKey, moreExpanded.toString())
    }

    companion object {
        /**
         * Their ratio, 1365/1024, is about 4:3, the same aspect ratio requested for preview and
         * capture.
         */
        val targetWidth = 1365
        val targetHeight = 1024
    }

    @SuppressLint("UnsafeOptInUsageError", "UnsafeExperimentalUsageError")
    fun updateExposureRange() {
        if (!::camera.isInitialized) return
        // Example: a range of -12 to 12 gives a seek bar max of 24 and progress 12 for index 0.
        val c = camera.cameraInfo.exposureState.exposureCompensationRange
        val min = c.lower ?: 0
        val max = c.upper ?: 0
        val frontFlag = if (lensFacing == CameraSelector.LENS_FACING_FRONT) 1 else 0
        // Current is passed as 0, so every call, including each exposure button click, resets the
        // compensation to 0.
        applyExposureRange(frontFlag, 0, min, max)
    }

    @SuppressLint("UnsafeOptInUsageError", "UnsafeExperimentalUsageError")
    private fun applyExposureRange(frontFlag: Int, current: Int, min: Int, max: Int) {
        Log.d(logTag, String.format(Locale.getDefault(), "min：%d---max:%d---current:%d", min, max, current))
        exposureIndex = current
        seekBar.max = (max - min)
        seekBar.progress = (exposureIndex - min)
        camera.cameraControl.setExposureCompensationIndex(exposureIndex)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                exposureIndex = (progress + min)
                camera.cameraControl.setExposureCompensationIndex(exposureIndex)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While the user drags, the pending auto-hide is cancelled. Releasing the bar
                // starts a fresh 3 second hide.
                mainBiuHandler.removeCallbacks(hideSeekBarRun)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mainBiuHandler.postDelayed(hideSeekBarRun, autoHideDelay)
            }
        })
    }

    // 切换闪光灯操作，先判断FlashUnit是否存在
    private fun applyFlashMode(value: Int) {
        // Without a flash unit (or a bound camera), neither the torch, the capture flash mode nor
        // the icons change. flashMode still holds the new value.
        if (::camera.isInitialized && camera.cameraInfo.hasFlashUnit()) {
            // Any exception from the camera controls is swallowed. Torch mode leaves
            // imageCapture.flashMode as it was.
            try {
                when {
                    value < 0 -> {
                        camera.cameraControl.enableTorch(true)
                        // The icons use the flashMode field rather than value. Every caller passes
                        // that same field.
                        updateFlashIcons(flashMode)
                    }
                    value == 1 -> {
                        camera.cameraControl.enableTorch(false)
                        imageCapture.flashMode = ImageCapture.FLASH_MODE_AUTO
                        updateFlashIcons(flashMode)
                    }
                    value == 2 -> {
                        camera.cameraControl.enableTorch(false)
                        imageCapture.flashMode = ImageCapture.FLASH_MODE_ON
                        updateFlashIcons(flashMode)
                    }
                    else -> {
                        camera.cameraControl.enableTorch(false)
                        imageCapture.flashMode = ImageCapture.FLASH_MODE_OFF
                        updateFlashIcons(flashMode)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    fun setWheelTouchIntercepted(intercept: Boolean) {
        // 拦截时吞掉 WheelView 的触摸事件
        photoWheelView.setOnTouchListener { _, _ -> intercept }
    }

    private fun updateFlashIcons(flashMode: Int) {
        // The light icon only changes in torch mode. The flash icon shows off for both torch and
        // mode 3.
        when {
            flashMode < 0 -> {
                mFlashIV.setImageResource(R.drawable.camera_flash_off)
                mLightIV.setImageResource(R.drawable.camera_lightoff)
            }
            flashMode == 1 -> {
                mFlashIV.setImageResource(R.drawable.camera_flash_auto)
                mLightIV.setImageResource(R.drawable.camera_lighton)
            }
            flashMode == 2 -> {
                mFlashIV.setImageResource(R.drawable.camera_flash_on)
                mLightIV.setImageResource(R.drawable.camera_lighton)
            }
            else -> {
                mFlashIV.setImageResource(R.drawable.camera_flash_off)
                mLightIV.setImageResource(R.drawable.camera_lighton)
            }
        }
    }

    /** Check if back camera does exist  */
    private fun hasBackCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
    }

    /** Check if front camera does exist  */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    /**
     * get() blocks the calling thread until the camera provider is ready. The display rotation
     * falls back to ROTATION_0 while the view has no display.
     */
    private fun initCamera(input: Boolean) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProvider = cameraProviderFuture.get()
        val rotation = mCameraxPreview.display?.rotation ?: Surface.ROTATION_0
        preview = Preview.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .build()

        bindCameraUseCases()
    }

    private fun createImageCapture() {
        // The screen metrics are only logged. The capture uses 4:3, the highest-quality mode and
        // the same rotation as the preview.
        val metrics = DisplayMetrics()
        mCameraxPreview.display?.getRealMetrics(metrics)
        Log.d(logTag, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")
        val rotation = mCameraxPreview.display?.rotation ?: Surface.ROTATION_0
        // ★ 让拍照目标旋转与预览一致
        Log.d(logTag, "Preview rotation: $rotation")
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .build()
    }

    private fun initViews() {
        // The feedback circle is created in code and added on top of the layout container so taps
        // can draw it.
        val container = mRootView.findViewById<ConstraintLayout>(R.id.capture_main_pl)
        feedbackCircleView = FeedbackCircleView(requireContext(), null, 0)
        container.addView(feedbackCircleView)
        mCameraxPreview = mRootView.findViewById(R.id.preview_view)
        val closeImg = mRootView.findViewById<ImageView>(R.id.btn_exit)
        val photoImg = mRootView.findViewById<ImageView>(R.id.take_pic)
        mEpIV = mRootView.findViewById(R.id.ep_img)
        mFlashIV = mRootView.findViewById(R.id.flash_img)
        mTurnIV = mRootView.findViewById(R.id.turn_img)
        mLightIV = mRootView.findViewById(R.id.light_img)
        mMoreIV = mRootView.findViewById(R.id.more_img)
        seekBar = mRootView.findViewById(R.id.seekBar)
        photoWheelView = mRootView.findViewById(R.id.photo_wheelView)
        guideImage = mRootView.findViewById(R.id.guid_iv)
        abulmImage = mRootView.findViewById(R.id.abulm_iv)
        numText = mRootView.findViewById(R.id.num_tv)
        leastNumText = mRootView.findViewById(R.id.least_num_tv)

        // Must run after mCameraxPreview is found, because binding reads its display and surface
        // provider.
        initCamera(false)
        // 设置相机手势识别
        mCameraxPreview.setOnTouchListener { _, event ->
            if (event.pointerCount > 1) {
                scaleGestureDetector.onTouchEvent(event)
            } else {
                simpleGestureDetector.onTouchEvent(event)
            }
            true
        }
        closeImg.setOnClickListener(this)
        photoImg.setOnClickListener(this)
        mEpIV.setOnClickListener(this)
        mFlashIV.setOnClickListener(this)
        mTurnIV.setOnClickListener(this)
        mLightIV.setOnClickListener(this)
        mMoreIV.setOnClickListener(this)
        abulmImage.setOnClickListener(this)

        // flash 和 light
        val mode = PreferenceUtils.getString(SettingKeys.flashModeKey, "3")
        // Only the cycleFlashMode path saves this key, so the stored value is 1, 2 or 3. The
        // default "3" means off.
        flashMode = mode.toInt()
        updateFlashIcons(flashMode)
        // The icons are set before the flash is applied, so they show the saved mode even on a
        // lens without a flash unit.
        applyFlashMode(flashMode)

        // 展开和关闭
        moreExpanded = "false" == PreferenceUtils.getString(SettingKeys.hideToolKey, "true")
        toggleMoreMenu()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the parent, so the fragment manager adds the view itself.
        mRootView = View.inflate(container?.context, R.layout.camerax_fragment_v2, null)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 注册快门音频
        soundId = soundPool.load(context, R.raw.shutter, 1)
        // A single thread receives the capture callbacks. It is shut down in onDestroyView.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // 手势录入
        scaleGestureDetector = ScaleGestureDetector(context, simpleScaleListener)
        simpleGestureDetector = GestureDetector(context, simpleListener)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        soundPool.release()
    }

    override fun onClick(view: View) {
        val id = view.id
        // ep
        if (id == R.id.ep_img) {
            // Every click arms a new 3 second auto-hide, even when the click hides the bar.
            seekBar.visibility = if (seekBar.visibility == View.GONE) View.VISIBLE else View.GONE
            mainBiuHandler.removeCallbacks(hideSeekBarRun)
            mainBiuHandler.postDelayed(hideSeekBarRun, autoHideDelay)
            updateExposureRange()
        }

        // flash
        if (id == R.id.flash_img) {
            cycleFlashMode()
            // Only the flash button path saves the mode. The torch button leaves the stored value
            // alone.
            PreferenceUtils.putString(SettingKeys.flashModeKey, flashMode.toString())
        }

        // 切换镜头
        if (id == R.id.turn_img) {
            switchCamera()
        }

        // 闪光灯
        if (id == R.id.light_img) {
            toggleFlashLight()
        }

        // 展开/收起更多
        if (id == R.id.more_img) {
            toggleMoreMenu()
        }
    }
}
