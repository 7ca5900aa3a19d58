/*
 * Base camera screen: inflates the preview layout, wires every control button to one click
 * handler, and mirrors camera state into those controls. The camera view calls back into
 * onCameraStarted and onLightModeChanged, which set flash icons, button visibility and the
 * exposure seek bar, while onClick sends taps back to the camera view. Capture disables the
 * capture button until onPictureTaken re-enables it. The exposure seek bar hides itself through a
 * delayed runnable on the main-thread handler. Subclasses supply close() and may extend
 * onPictureTaken to consume the picture.
 */
package com.telrirex.aii.camera;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telrirex.aii.R;

import java.util.Locale;

import library.Log2;
import library.OnCameraViewListener;

public abstract class CameraPreviewBaseFragment extends Fragment implements OnCameraViewListener, View.OnClickListener{
    public FotoapparatCameraView cameraView;
    public ImageView captureButton;
    public ImageView toggleButton;
    public ImageView flashButton;
    public ImageView exposureButton;
    public ImageView flashAutoButton;
    public ImageView switchCameraButton;
    public LinearLayout backLayout;
    /**
     * Bound to the main looper so the delayed seek bar hide runs on the UI thread; onDestroy
     * clears every pending post.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public SeekBar exposureSeekBar;
    public int cameraFacing;
    public int lightMode;
    public String cameraDirection;
    public String sizeType;
    /**
     * Static, so the 500 ms window is shared by every instance of every subclass rather than kept
     * per fragment.
     */
    public static long lastClickTime;
    /**
     * True while the controls are collapsed; toggleControls flips it.
     */
    public boolean panelExpanded = false;
    /**
     * -1 means no value yet: the first onCameraStarted adopts the camera's current compensation,
     * and later starts keep the user's choice.
     */
    public int exposure = -1;
    /**
     * Holds one stream for the shutter sound; onDestroy releases it and sets it to null.
     */
    public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    public int soundId;
    public ImageView moreButton;
    /**
     * Returns true when less than 500 ms have passed since the last accepted click. Only accepted
     * clicks move lastClickTime, so a burst cannot keep extending the window. Example: clicks at
     * 1000, 1300 and 1600 ms give false, true, false, because 1600 is measured from 1000.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Must run before the camera starts, because it registers this fragment as the camera view's
     * listener; onCreateView calls it right before startCamera. All buttons share onClick, which
     * tells them apart by identity. The shutter sound loads here and is released in onDestroy.
     */
    public final void bindViews(View view) {
        cameraView = view.findViewById(R.id.camera_view);
        cameraView.setOnCameraViewListener(this);
        captureButton = view.findViewById(R.id.capture_button);
        backLayout = view.findViewById(R.id.back_layout);
        LinearLayout btnSetting = view.findViewById(R.id.ll_button_setting);
        toggleButton = view.findViewById(R.id.toggle_button);
        flashButton = view.findViewById(R.id.flash_button);
        exposureButton = view.findViewById(R.id.exposure_button);
        flashAutoButton = view.findViewById(R.id.flash_auto_button);
        switchCameraButton = view.findViewById(R.id.switch_camera_button);
        exposureSeekBar = view.findViewById(R.id.exposure_seek_bar);
        moreButton = view.findViewById(R.id.more_button);

        moreButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);
        flashAutoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        soundId = soundPool.load(getContext(), R.raw.shutter, 1);
    }

    /**
     * Used by onResume and onPause; exceptions are printed and swallowed so a camera failure does
     * not crash the lifecycle callbacks.
     */
    public void startCameraSafely() {
        try {
            cameraView.startCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCameraSafely() {
        try {
            cameraView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the camera view starts a camera. It records the facing, shows the flash
     * controls only for the back camera, reapplies the stored light mode and exposure, and
     * installs a new seek bar listener that captures this camera's min.
     */
    @Override
    public void onCameraStarted(final int position, final int current, final int min, final int max) {
        cameraFacing = position;
        flashButton.setVisibility(position == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.INVISIBLE);
        flashAutoButton.setVisibility(position == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.INVISIBLE);
        Log2.log("CameraView", String.format(Locale.getDefault(), "min：%d---max:%d---current:%d", min, max, current));
        if (exposure == -1) {
            exposure = current;
        }
        cameraView.setLightMode(lightMode);
        // The seek bar runs from 0 to max-min, offset from the compensation range. Example: min
        // -12, max 12, exposure 0 gives bar max 24 and progress 12; dragging to 6 sets exposure 6
        // + -12 = -6.
        exposureSeekBar.setMax(max - min);
        exposureSeekBar.setProgress(exposure - min);
        cameraView.setExposureCompensation(exposure);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                exposure = progress + min;
                cameraView.setExposureCompensation(exposure);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the bar cancels the pending hide; releasing it posts the hide again for
                // 3 s.
                uiHandler.removeCallbacks(hideSeekBarRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.postDelayed(hideSeekBarRunnable, 3000);
            }
        });
    }

    /**
     * Stores the mode so onCameraStarted can reapply it after a restart, then picks icons. A
     * negative mode shows the flash-closed icon on the torch button, 1 and 2 show the auto and
     * flash icons, and any other value shows the plain photo icon.
     */
    @Override
    public void onLightModeChanged(int mode) {
        lightMode = mode;
        if (mode < 0) {
            flashButton.setImageResource(R.drawable.icon_picture_photo);
            flashAutoButton.setImageResource(R.drawable.icon_picture_flashclose);
        } else if (mode == 1){
            flashButton.setImageResource(R.drawable.icon_picture_flashauto);
            flashAutoButton.setImageResource(R.drawable.icon_picture_flashauto2);
        } else if (mode == 2) {
            flashButton.setImageResource(R.drawable.icon_picture_flash);
            flashAutoButton.setImageResource(R.drawable.icon_picture_flashauto2);
        } else {
            flashButton.setImageResource(R.drawable.icon_picture_photo);
            flashAutoButton.setImageResource(R.drawable.icon_picture_flashauto2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_preview, container, false);
        bindViews(root);
        // Starts the camera directly rather than through startCameraSafely, so an exception here
        // propagates to the caller.
        cameraView.startCamera();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sizeType = bundle.getString("sizeType");
            cameraDirection = bundle.getString("cameraDirection");
        }
        // Arguments are read after onCreateView; a cameraDirection of "1" switches away from the
        // initial camera once.
        if ("1".equals(cameraDirection)) {
            cameraView.switchCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in order: camera, pending UI posts, then the sound pool, which is nulled so a
        // second onDestroy skips the release.
        cameraView.onCameraClosed();
        uiHandler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundId);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraSafely();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraSafely();
    }

    @Override
    public void onClick(View view) {
        if (view == captureButton) {
            // Stays unclickable until onPictureTaken, so only one capture is in flight at a time.
            captureButton.setClickable(false);
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            cameraView.capturePhoto();
        } else if (view == toggleButton) {
            toggleControls();
        } else if (view == flashButton) {
            cameraView.toggleFlashMode();
        } else if (view == flashAutoButton) {
            cameraView.toggleTorch();
        }  else if (view == switchCameraButton) {
            cameraView.switchCamera();
        }  else if (view == exposureButton) {
            // Toggles the bar and restarts the 3 s hide timer; removing the runnable first keeps
            // at most one hide pending.
            exposureSeekBar.setVisibility(exposureSeekBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            uiHandler.removeCallbacks(hideSeekBarRunnable);
            uiHandler.postDelayed(hideSeekBarRunnable, 3000);
        } else if (view == backLayout) {
            close();
        }
    }

    /**
     * Posted on uiHandler. It hides the bar even if the user opened it with a tap and never
     * touched it.
     */
    public Runnable hideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            exposureSeekBar.setVisibility(View.GONE);
        }
    };

    /**
     * Re-enables capture; subclasses must call super to keep the button usable.
     */
    @Override
    public void onPictureTaken(int rotationDegrees, Object picture) {
        captureButton.setClickable(true);
    }



    /**
     * Called when the back layout is tapped; each subclass decides how to leave the screen.
     */
    public abstract void close();

    /**
     * panelExpanded is true while the controls are hidden: the first call hides them and sets it,
     * the next shows them and clears it. Flash buttons come back only for the back camera, as in
     * onCameraStarted.
     */
    public final void toggleControls() {
        if (panelExpanded) {
            toggleButton.setImageResource(R.drawable.icon_arrow_down);
            exposureButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            flashButton.setVisibility(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.INVISIBLE);
            flashAutoButton.setVisibility(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.INVISIBLE);
        } else {
            toggleButton.setImageResource(R.drawable.icon_arrow_up);
            exposureButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            flashAutoButton.setVisibility(View.GONE);
        }
        panelExpanded = !panelExpanded;
    }
}
