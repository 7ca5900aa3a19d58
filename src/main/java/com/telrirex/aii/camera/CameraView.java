/*
 * SurfaceView that owns a legacy android.hardware.Camera for a live preview. Surface callbacks
 * drive the camera's lifecycle. Creation and size changes open the camera if needed, choose a
 * preview size that matches the surface ratio, and start the preview, while destruction releases
 * it. startPreview reports the exposure range to the listener, picks a picture size and applies
 * the flash mode. Touches give tap-to-focus with an indicator hidden after 2 s, and two-finger
 * pinch zoom in steps of 4. Camera errors are swallowed, and a failed open shows a toast.
 */
package com.telrirex.aii.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.telrirex.aii.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import library.CameraHelper;
import library.OnCameraViewListener;
import library.StatusBarHelper;
import library.ToastUtils;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    /**
     * Passed to Camera.open and reported to the listener as the position argument.
     */
    public int cameraId = 0;
    public SurfaceHolder surfaceHolder;
    public int surfaceWidth, surfaceHeight;
    /**
     * Parameter snapshot filled by startPreview; setLightMode and setExposureCompensation edit it
     * and send it back to the camera.
     */
    public Camera.Parameters cameraParams;
    public OnCameraViewListener listener;
    /**
     * Handed to setLightMode on each preview start; there, 1 selects automatic flash.
     */
    public int flashMode = 1;
    /**
     * Finger distance from the last multi-touch event, compared on each move to choose the zoom
     * direction.
     */
    public float lastPinchDistance = 1.0f;
    /**
     * Set once the finger distance changes, so the one-finger ACTION_UP that ends a pinch clears
     * it instead of focusing.
     */
    public boolean pinching = false;
    public View focusView;
    public boolean focusShown = false;
    /**
     * True while a hide of the focus view is pending.
     */
    public boolean focusHideScheduled = false;
    /**
     * Bound to the looper of the thread that constructs the view; runs the focus view hide.
     */
    public Handler handler = new Handler();

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    /**
     * Registers this view for surface callbacks, which drive all camera opening and release.
     */
    public final void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 释放相机资源
     */
    public final void releaseCamera() {
        // The preview callback is cleared before stopping and releasing. camera is then nulled so
        // the next surfaceCreated opens a fresh one, and errors are ignored.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Reuses a camera left open, otherwise opens cameraId; the preview size is chosen
            // later in surfaceChanged.
            if (camera == null) {
                camera = openCamera(cameraId);
            }
            attachCamera(camera, holder);
        } catch (Exception e) {
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture. A one-finger lift
     * focuses at the touch point unless it ends a pinch. With two or more pointers, a new finger
     * resets the pinch baseline and moves zoom in or out.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!pinching) {
                    focusOnTouch(event, camera);
                    showFocusView(event);
                } else {
                    pinching = false;
                }
            }
        } else {
            // Masking strips the pointer index so ACTION_POINTER_DOWN matches for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinching = false;
                    lastPinchDistance = spacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = spacing(event);
                    // Any change in distance counts as pinching, and each move event zooms one
                    // step whatever the size of the change. A move without change keeps the flag.
                    pinching = pinching || Math.abs(distance - lastPinchDistance) > 0;
                    if (distance > lastPinchDistance) {
                        changeZoom(true, camera);
                    } else if (distance < lastPinchDistance) {
                        changeZoom(false, camera);
                    }
                    lastPinchDistance = distance;
                    break;

            }
        }


        return true;
    }

    /**
     * Centres the indicator on the touch point: a tap at (500, 800) with a 120 by 120 view gives
     * margins 440 and 740. The layout params must be margin params, and each tap restarts the 2 s
     * hide timer.
     */
    public final void showFocusView(MotionEvent event) {
        int pX = (int) event.getX();
        int pY = (int) event.getY();
        if (focusView == null) {
            return;
        }
        focusView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) focusView.getLayoutParams();
        margin.leftMargin = pX - focusView.getMeasuredWidth() / 2;
        margin.topMargin = pY - focusView.getMeasuredHeight() / 2;
        focusView.setLayoutParams(margin);
        focusShown = true;
        if (!focusHideScheduled) {
            focusHideScheduled = true;
            handler.postDelayed(hideFocusRunnable, 2000);
        } else {
            handler.removeCallbacks(hideFocusRunnable);
            handler.postDelayed(hideFocusRunnable, 2000);
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored for chooseBestPreviewSize.
        surfaceWidth = width;
        surfaceHeight = height;
        try {
            if (camera == null) {
                camera = openCamera(cameraId);
            }
            if (camera == null) {
                ToastUtils.showText("打开相机失败，无法预览");
            } else {
                // The preview is stopped before the preview size changes, and attachCamera
                // restarts it.
                camera.stopPreview();
                chooseBestPreviewSize();
                attachCamera(camera, holder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the supported preview size whose long-to-short ratio is closest to the surface's,
     * ignoring orientation; on a tie the first listed size wins. Example: a 1080 by 1920 surface
     * has ratio 1.78, so 1920 by 1080 (delta 0) beats 1280 by 960 (ratio 1.33, delta 0.44).
     */
    public final void chooseBestPreviewSize() {
        Camera.Parameters params = this.camera.getParameters();
        Camera.Size bestSize = null;
        float deltaRatio = -1;
        float surfaceLongSide = Math.max(surfaceWidth, surfaceHeight);
        float surfaceShortSide = Math.min(surfaceWidth, surfaceHeight);
        float surfaceRatio = surfaceLongSide / surfaceShortSide;
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            float sizeRatio = (float) Math.max(s.width, s.height) / Math.min(s.width, s.height);
            float delta = Math.abs(sizeRatio - surfaceRatio);
            if (deltaRatio < 0 || delta < deltaRatio) {
                deltaRatio = delta;
                bestSize = s;
            }
        }
        if (bestSize != null) {
            try {
                params.setPreviewSize(bestSize.width, bestSize.height);
                this.camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Cancels any running focus and sets a 300-unit focus area and a 450-unit metering area around
     * the touch, where the device supports them. It then runs a one-shot autofocus in auto mode.
     * Touch coordinates are mapped with the screen size from StatusBarHelper, not the view's own
     * size.
     */
    public final void focusOnTouch(MotionEvent event, Camera mCamera) {
        try {
            Rect focusRect = calcFocusRect(event.getX(), event.getY(), 1f, StatusBarHelper.screenWidth, StatusBarHelper.screenHeight);
            Rect meteringRect = calcFocusRect(event.getX(), event.getY(), 1.5f, StatusBarHelper.screenWidth, StatusBarHelper.screenHeight);
            mCamera.cancelAutoFocus();
            Camera.Parameters params = mCamera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 800));
                params.setFocusAreas(focusAreas);
            }

            if (params.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                params.setMeteringAreas(meteringAreas);
            }
            // Saved so the callback can restore it, for instance the continuous-picture mode that
            // startPreview sets.
            final String previousFocusMode = params.getFocusMode();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
            }

            // restore the previous focus mode once the touch focus has finished
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(previousFocusMode);
                    camera.setParameters(params);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Maps a screen point into camera space and returns a square of 300 times coefficient centred
     * there, with each edge clamped. Example: a touch at (540, 960) on a 1080 by 1920 screen gives
     * centre (0, 0) and, with coefficient 1, (-150, -150, 150, 150). A touch at the top-right
     * corner gives centre (1000, -1000) and (850, -1000, 1000, -850), so areas at the edges
     * shrink.
     */
    public final Rect calcFocusRect(float touchX, float touchY, float coefficient
            , int screenWidth, int screenHeight) {
        float FOCUS_AREA_SIZE = 300;
        int areaSize = Float.valueOf(FOCUS_AREA_SIZE * coefficient).intValue();
        // camera area coordinates run from -1000 to 1000
        int centerX = (int) (touchX / screenWidth * 2000 - 1000);
        int centerY = (int) (touchY / screenHeight * 2000 - 1000);
        int left = clampFocus(centerX - areaSize / 2);
        int top = clampFocus(centerY - areaSize / 2);
        RectF rectF = new RectF(left, top,
                clampFocus(centerX + areaSize / 2),
                clampFocus(centerY + areaSize / 2));

        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public final int clampFocus(int x) {
        if (x > 1000) {
            return 1000;
        }

        if (x < -1000) {
            return -1000;
        }
        return x;
    }


    /**
     * Steps zoom by 4 per call and clamps it to 1..maxZoom, so a zoom of 0 rises to 1 on the first
     * change and does not return to 0 here. Example: with max 30 and zoom 28, zooming in gives 32,
     * clamped to 30.
     */
    public final void changeZoom(boolean zoomIn, Camera mCamera) {
        if (mCamera == null) {
            return;
        }

        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.isZoomSupported()) {
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                if (zoomIn && zoom < maxZoom) {
                    zoom = zoom + 4;
                } else if (!zoomIn && zoom > 0) {
                    zoom = zoom - 4;
                }
                if (zoom > maxZoom) {
                    zoom = maxZoom;
                }
                if (zoom < 1) {
                    zoom = 1;
                }
                params.setZoom(zoom);
                mCamera.setParameters(params);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when opening fails; callers check for it.
     */
    public final Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * Opens cameraId when passed null and shows a toast if that also fails. Otherwise it stores
     * the camera and then starts the preview.
     */
    public final void attachCamera(Camera camera, SurfaceHolder surfaceHolder) {
        try {
            if (camera == null) {
                camera = openCamera(cameraId);
            }
            if (camera == null) {
                ToastUtils.showTextRes(R.string.fs_camera_preview_failure);
                return;
            }
            this.camera = camera;
            startPreview(camera, surfaceHolder);

        } catch (Exception e) {
        }
    }

    /**
     * Order matters. cameraParams is read once and edited by the focus and picture size steps, and
     * setLightMode's setParameters sends those edits to the camera when flashMode is not negative.
     * The listener hears the exposure range before the preview starts, orientation is set before
     * startPreview, and cancelAutoFocus follows it.
     */
    public final void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        cameraParams = camera.getParameters();
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (listener != null) {
            int current = cameraParams.getExposureCompensation();
            int min = cameraParams.getMinExposureCompensation();
            int max = cameraParams.getMaxExposureCompensation();
            listener.onCameraStarted(cameraId, current, min, max);
        }
        chooseBestPictureSize();
        setLightMode(flashMode);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
        }
        CameraHelper.getInstance().setDisplayOrientation((Activity) getContext(), cameraId, camera);
        camera.startPreview();
        camera.cancelAutoFocus();
    }

    /**
     * Prefers the largest size at least as big as the preview with exactly the same
     * width-to-height ratio, else the largest size found; only cameraParams changes. A size counts
     * as larger only if neither side is smaller. Example: preview 1920x1080 with sizes 4000x3000,
     * 3840x2160, 1280x720: 4000x3000 has another ratio and 1280x720 is too small, so 3840x2160
     * wins. With no ratio match, 4000x3000 would win.
     */
    public final void chooseBestPictureSize() {
        List<Camera.Size> sizes = cameraParams.getSupportedPictureSizes();
        Camera.Size previewSize = cameraParams.getPreviewSize();
        float previewAspect = 0f;
        if (previewSize != null) {
            previewAspect = 1f * previewSize.width / previewSize.height;
        }

        if (sizes != null) {
            Camera.Size best = null;
            Camera.Size largest = null;
            int N = sizes.size();
            for (int i = 0; i < N; i++) {
                Camera.Size s = sizes.get(i);
                if (largest == null
                    || (s.width >= largest.width && s.height >= largest.height)) {
                    largest = s;
                }


                // prefer the largest size that matches the preview aspect ratio
                if (previewAspect > 0) {
                    if (s.width < previewSize.width || s.height < previewSize.height) {
                        continue;
                    }
                    float pa = 1f * s.width / s.height;
                    if (pa == previewAspect) {
                        if (best == null
                            || (s.width >= best.width && s.height >= best.height)) {
                            best = s;
                        }
                    }
                }
            }
            if (best == null) {
                best = largest;
            }
            if (best != null) {
                cameraParams.setPictureSize(best.width, best.height);
            }
        }
    }


    /**
     * Releases the camera whenever the surface goes away; surfaceCreated reopens it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * A negative mode turns on the torch after re-reading the camera's parameters, 1 selects auto
     * flash, 2 flash on, and anything else off. The listener hears the mode only after
     * setParameters succeeds, so a rejected mode leaves its icons unchanged.
     */
    public void setLightMode(int lightMode) {
        try {
            if (lightMode < 0) {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (lightMode == 1) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            } else if (lightMode == 2) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(cameraParams);
            if (listener != null) {
                listener.onLightModeChanged(lightMode);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Only stores the mode; it reaches the camera on the next startPreview.
     */
    public void setFlashMode(int mode) {
        this.flashMode = mode;
    }


    /**
     * No-op until startPreview has filled cameraParams. The value goes straight to
     * setExposureCompensation, so it must lie within the min and max reported to the listener.
     */
    public void setExposureCompensation(int progress) {
        if (cameraParams == null) {
            return;
        }
        try {
            cameraParams.setExposureCompensation(progress);
            camera.setParameters(cameraParams);
        } catch (Exception e) {
        }
    }

    public void setOnCameraViewListener(OnCameraViewListener listener) {
        this.listener = listener;
    }

    public int getFlashMode() {
        return flashMode;
    }

    /**
     * The indicator that tap-to-focus moves and shows; without one, taps still focus.
     */
    public void setFoscusView(View view) {
        this.focusView = view;
    }

    /**
     * Hides the indicator and clears the pending flag, so the next tap posts a fresh hide.
     */
    public Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusShown) {
                focusHideScheduled = false;
                focusView.setVisibility(INVISIBLE);
            }
        }
    };

}
