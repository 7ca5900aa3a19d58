// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selector;

/**
 * The camera. The stand-in device has a back and a front lens, flash (off, on, auto, auto red-eye,
 * torch), exposure compensation -6..6, 4:3 photo sizes 1600x1200, 1280x960, 640x480 and a 16:9
 * 1280x720; previews of 1280x960, 1280x720 and 640x480.
 */
public class Fotoapparat {
    private static final List<LensPosition> LENSES = Arrays.asList(LensPosition.Back, LensPosition.Front);
    private static final List<Flash> FLASHES = Arrays.asList(Flash.values());
    private static final List<Integer> EXPOSURES =
            Arrays.asList(-6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6);
    private static final List<Resolution> PICTURE_SIZES = Arrays.asList(new Resolution(1600, 1200),
            new Resolution(1280, 720), new Resolution(1280, 960), new Resolution(640, 480));

    private final Logger logger;
    private final CameraErrorListener errorListener;
    private Selector<LensPosition> lensSelector;
    private CameraConfiguration configuration;
    private boolean started;
    private LensPosition lens;
    private Flash flash;
    private int exposure;
    private float zoom;

    Fotoapparat(FotoapparatBuilder builder, CameraConfiguration configuration) {
        this.logger = builder.logger;
        this.errorListener = builder.errorListener;
        this.lensSelector = builder.lensPosition;
        this.configuration = configuration;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    /** Opens the selected lens; failures go to the error callback on the main thread. */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The lens is chosen here at once, on the calling thread, while the real library opens the
        // device camera on a background thread.
        lens = lensSelector.select(LENSES);
        if (lens == null) {
            CameraException e = new CameraException("No camera fits the lens position selector");
            new Handler(Looper.getMainLooper()).post(() -> errorListener.onError(e));
            return;
        }
        Flash picked = configuration.getFlashMode().select(FLASHES);
        flash = picked != null ? picked : Flash.Off;
        started = true;
        logger.log("Camera started: " + lens + ", flash " + flash);
    }

    public synchronized void stop() {
        started = false;
        logger.log("Camera stopped");
    }

    /** True when {@code selector} picks one of the device's lenses. */
    public boolean isAvailable(Selector<LensPosition> selector) {
        return selector.select(LENSES) != null;
    }

    /** Reopens on the lens that {@code selector} picks, with {@code cameraConfiguration}. */
    public synchronized void switchTo(Selector<LensPosition> selector, CameraConfiguration cameraConfiguration) {
        boolean wasStarted = started;
        stop();
        lensSelector = selector;
        configuration = cameraConfiguration;
        if (wasStarted) {
            start();
        }
    }

    /** Zoom level from 0 (none) to 1 (full). */
    public synchronized void setZoom(float level) {
        if (level < 0f || level > 1f) {
            throw new IllegalArgumentException("Zoom level must be in [0, 1]: " + level);
        }
        // The level is only stored. No capture reads it, whereas the real library zooms the device
        // camera.
        zoom = level;
    }

    /** Applies the settings given; a selector that picks nothing leaves that setting unchanged. */
    public synchronized void updateConfiguration(UpdateConfiguration update) {
        // Flash and exposure are only recorded and logged here. The real library applies them to
        // the device, but the stub's photo stays the same plain image whatever they are.
        if (update.getFlashMode() != null) {
            Flash picked = update.getFlashMode().select(FLASHES);
            if (picked != null) {
                flash = picked;
            }
        }
        if (update.getExposureCompensation() != null) {
            Integer picked = update.getExposureCompensation().select(EXPOSURES);
            if (picked != null) {
                exposure = picked;
            }
        }
        logger.log("Configuration updated: flash " + flash + ", exposure " + exposure);
    }

    private Resolution pictureResolution() {
        Resolution r = configuration.getPhotoResolution().select(PICTURE_SIZES);
        return r != null ? r : PICTURE_SIZES.get(0);
    }

    /** What the opened lens supports (null result if the camera is stopped). */
    public PendingResult<Capabilities> getCapabilities() {
        return new PendingResult<>(() -> {
            synchronized (this) {
                if (!started) {
                    throw new IllegalStateException("camera is not started");
                }
                return new Capabilities(new kotlin.ranges.IntRange(EXPOSURES.get(0), EXPOSURES.get(EXPOSURES.size() - 1)));
            }
        });
    }

    /** Takes a photo of the picture resolution; its results are null if the camera is stopped. */
    public synchronized PhotoResult takePicture() {
        Resolution r = pictureResolution();
        logger.log("Take picture " + r);
        // Only the chosen size and the started flag reach the photo, whereas the real library
        // captures a frame from the camera.
        return new PhotoResult(r.width, r.height, started);
    }
}
