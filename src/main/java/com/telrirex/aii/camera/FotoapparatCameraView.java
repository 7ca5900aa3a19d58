/*
 * Wraps a Fotoapparat camera in a FrameLayout that inflates a preview view and a focus view, binds
 * a Fotoapparat instance to them, and turns taps and pinches into camera actions. The constructor
 * builds cameraConfiguration first, then initViews creates the Fotoapparat; callers then use
 * startCamera and stopCamera around the other calls. Results go to the registered
 * OnCameraViewListener: a captured bitmap with its rotation, the lens facing with the exposure
 * compensation range on start or switch, and each applied light mode. The flashMode field is
 * shared by toggleFlashMode, toggleTorch and setLightMode to track the current flash or torch
 * state.
 */
package com.telrirex.aii.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrirex.aii.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.FocusView;

import io.fotoapparat.capability.Capabilities;
import kotlin.ranges.IntRange;
import library.OnCameraViewListener;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.selector.ExposureCompensationSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import library.Log2;
import io.fotoapparat.log.LoggersKt;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;

public class FotoapparatCameraView extends FrameLayout {
    private static final String TAG = "FotoapparatCameraView";
    public io.fotoapparat.view.CameraView cameraView;
    public FocusView focusView;
    public Fotoapparat fotoapparat;
    /**
     * Light mode code read by setLightMode: 1 auto flash, 2 flash on, any other value of zero or
     * more turns the flash off, and any negative value turns on the torch.
     */
    public int flashMode  = 1;
    public OnCameraViewListener cameraViewListener;
    public CameraConfiguration cameraConfiguration;
    /**
     * Finger distance in pixels from the last pinch event, compared on each move to choose the
     * zoom direction.
     */
    public float lastPinchDistance;

    public boolean backCamera = true;

    /**
     * Zoom as a fraction from 0 (widest) to 1 (full zoom), changed in steps by adjustZoom.
     */
    public float zoomLevel = 0f;

    public void onCameraClosed(){

    }
    public void setFoscusView(View view){

    }

    public FotoapparatCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FotoapparatCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CameraConfiguration.Builder builder = CameraConfiguration.builder();
        builder.photoResolution(AspectRatioSelectorsKt.standardRatio(ResolutionSelectorsKt.highestResolution()));
        builder.focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(),FocusModeSelectorsKt.autoFocus(),FocusModeSelectorsKt.fixed()));
        builder.flash(SelectorsKt.firstAvailable(FlashSelectorsKt.autoRedEye(),FlashSelectorsKt.autoFlash(),FlashSelectorsKt.torch(), FlashSelectorsKt.off()));
        builder.previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps());
        builder.sensorSensitivity(SensorSensitivitySelectorsKt.highestSensorSensitivity());
        builder.frameProcessor(new NoOpFrameProcessor());
        // createFotoapparat does not apply this configuration; it is only passed to switchTo, so
        // these selectors take effect after the first lens switch.
        cameraConfiguration = builder.build();
        lastPinchDistance = 1;
        initViews();
    }

    public void capturePhoto() {
        // Runs asynchronously, and the listener gets the rotation so it can turn the bitmap
        // upright itself.
        fotoapparat.takePicture()
                .toBitmap()
                .whenDone(new WhenDoneListener<BitmapPhoto>() {
                    @Override
                    public void whenDone(BitmapPhoto data) {
                        if (data == null) {
                            Log2.log(TAG,  "Couldn't capture photo.");
                            return;
                        }
                        if (cameraViewListener!=null)
                            cameraViewListener.onPictureTaken(data.rotationDegrees,data.bitmap);
                    }
                });
    }

    /**
     * Cycles 1 → 2 → 3 → 1 (auto, on, off): for example 2 becomes 3 % 3 = 0, which is mapped to 3.
     * Starting from torch (negative) it jumps to auto, and 0 goes to 1.
     */
    public void toggleFlashMode() {
        if (flashMode<0){
            flashMode = 1;
            setLightMode(flashMode);
        }else {
            flashMode++;
            flashMode%=3;
            if (flashMode==0)
                flashMode = 3;
            setLightMode(flashMode);
        }
    }

    public final Fotoapparat createFotoapparat() {
        FotoapparatBuilder builder = Fotoapparat.with(getContext());
        builder.into(cameraView);
        builder.focusView(focusView);
        builder.previewScaleType(ScaleType.CenterCrop);
        // Starts on the back lens to match the default backCamera value of true.
        builder.lensPosition(LensPositionSelectorsKt.back());
        builder.frameProcessor(new NoOpFrameProcessor());
        // Logs go both to logcat and to a file in the app's storage through the Fotoapparat file
        // logger.
        builder.logger(LoggersKt.loggers(LoggersKt.logcat(), LoggersKt.fileLogger(getContext())));
        builder.cameraErrorCallback(new CameraErrorListener() {
            @Override
            public void onError(CameraException e) {
                // A camera error ends the whole process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        return builder.build();
    }

    /**
     * Drops every preview frame; it is set both in cameraConfiguration and on the builder.
     */
    public class NoOpFrameProcessor implements FrameProcessor {
        @Override
        public void process(Frame frame) {
        }
    }

    /**
     * Needs at least two pointers; gives the straight-line distance between pointers 0 and 1, for
     * example (0,0) and (3,4) give 5.
     */
    public final float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Each call moves zoom by 0.015 whatever the pinch size, then clamps to [0, 1]: 0.99 + 0.015 =
     * 1.005 becomes 1.0. Any exception from setZoom is swallowed and zoomLevel keeps the new
     * value.
     */
    public final void adjustZoom(boolean bigger) {
        try {
            if (bigger) {
                if (zoomLevel < 1.0f) {
                    zoomLevel += 0.015;
                }
            } else {
                if (zoomLevel > 0.0f) {
                    zoomLevel -= 0.015;
                }
            }
            if (zoomLevel > 1.0f) {
                zoomLevel=1.0f;
            }
            if (zoomLevel < 0.0f) {
                zoomLevel=0.0f;
            }
            fotoapparat.setZoom(zoomLevel);
        } catch (Exception e) {
        }
    }

    public final void initViews() {
        // The layout must contain views with ids cameraView and focusView, since createFotoapparat
        // binds to both.
        inflate(getContext(), R.layout.view_camera_x, this);
        cameraView = findViewById(R.id.cameraView);
        focusView = findViewById(R.id.focusView);
        fotoapparat = createFotoapparat();
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void startCamera() {
        fotoapparat.start();
        // Capabilities are fetched after start so the listener learns the exposure compensation
        // range; a null result sends no callback.
        fotoapparat.getCapabilities().whenDone(new WhenDoneListener<Capabilities>() {
            @Override
            public void whenDone(Capabilities status) {
                if (status == null)
                    return;
                IntRange r = status.getExposureCompensationRange();
                int min = r.getFirst();
                int max = r.getLast();
                if (cameraViewListener!=null)
                    cameraViewListener.onCameraStarted(backCamera?Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT,0,min,max);
            }
        });
    }

    public void stopCamera() {
        fotoapparat.stop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking multi-touch events here keeps pinches away from child views so onTouchEvent can
        // zoom.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        if (pointerCount <= 1) {
            return super.onTouchEvent(event);
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resets the baseline when a second finger lands, so the first move compares
                // against the real start distance.
                lastPinchDistance = getFingerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE: // 移动事件
                float fingerDistance = getFingerSpacing(event);
                // Only the sign of the change counts; equal distances leave zoom as it is.
                if (fingerDistance > lastPinchDistance) {
                    adjustZoom(true);
                } else if (fingerDistance < lastPinchDistance) {
                    adjustZoom(false);
                }
                lastPinchDistance = fingerDistance;
                break;
        }
        // Returns true for every multi-touch event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public void switchCamera() {
        // Does nothing on a device without a front lens; otherwise it flips backCamera before
        // switching so the callback reports the new facing.
        if (fotoapparat.isAvailable(LensPositionSelectorsKt.front())) {
            backCamera = !backCamera;
            fotoapparat.switchTo(backCamera ? LensPositionSelectorsKt.back() : LensPositionSelectorsKt.front(), cameraConfiguration);
            fotoapparat.getCapabilities().whenDone(new WhenDoneListener<Capabilities>() {
                @Override
                public void whenDone(Capabilities status) {
                    if (status == null)
                        return;
                    IntRange r = status.getExposureCompensationRange();
                    int min = r.getFirst();
                    int max = r.getLast();
                    if (cameraViewListener!=null)
                        cameraViewListener.onCameraStarted(backCamera?Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT,0,min,max);
                }
            });
        }
    }

    public void toggleTorch(){
        // Pairs each flash mode with a torch mode by sign: 1 ↔ −1, 2 ↔ −2. Zero and −3 swap, so 3
        // goes to −3 and then to 0, not back to 3.
        if (flashMode==0){
            flashMode=-3;
        }else if (flashMode==-3){
            flashMode=0;
        }else
            flashMode = -flashMode;
        setLightMode(flashMode);
    }

    /**
     * Applies a fixed exposure step on the running camera; the value is meant to lie in the range
     * sent to onCameraStarted.
     */
    public void setExposureCompensation(int ec){
        UpdateConfiguration.Builder update = UpdateConfiguration.builder();
        update.exposureCompensation(ExposureCompensationSelectorsKt.manualExposure(ec));
        fotoapparat.updateConfiguration(update.build());
    }
    /**
     * Only stores the code; the camera flash does not change until setLightMode or a toggle
     * applies it.
     */
    public void setFlashMode(int flashMode){
        this.flashMode = flashMode;
    }

    /**
     * The listener is notified and flashMode stored only after updateConfiguration returns; if it
     * throws, the exception is swallowed and neither happens.
     */
    public void setLightMode(int mode) {
        try{
        if (mode<0){//补光的模式
            UpdateConfiguration.Builder update = UpdateConfiguration.builder();
            update.flash(FlashSelectorsKt.torch());
            fotoapparat.updateConfiguration(update.build());
        }else
            if (mode==1){
                UpdateConfiguration.Builder update = UpdateConfiguration.builder();
                update.flash(FlashSelectorsKt.autoFlash());
                fotoapparat.updateConfiguration(update.build());
        }else if (mode==2){
                UpdateConfiguration.Builder update = UpdateConfiguration.builder();
                update.flash(FlashSelectorsKt.on());
                fotoapparat.updateConfiguration(update.build());
        }else {
                UpdateConfiguration.Builder update = UpdateConfiguration.builder();
                update.flash(FlashSelectorsKt.off());
                fotoapparat.updateConfiguration(update.build());
            }

            if (cameraViewListener!=null)
                cameraViewListener.onLightModeChanged(mode);
            this.flashMode = mode;
        }catch (Exception e){

        }
    }



    public void setOnCameraViewListener(OnCameraViewListener cameraViewListener) {
        this.cameraViewListener = cameraViewListener;
    }


}
