// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.selector.FlashSelectorsKt;

/** How the camera should run: the flash and photo resolution, each picked from what the camera offers. */
public final class CameraConfiguration {
    private final Selector<Flash> flashMode;
    private final Selector<Resolution> photoResolution;

    private CameraConfiguration(Builder b) {
        flashMode = b.flashMode;
        photoResolution = b.photoResolution;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Selector<Flash> getFlashMode() {
        return flashMode;
    }

    public Selector<Resolution> getPhotoResolution() {
        return photoResolution;
    }

    public static final class Builder {
        private Selector<Flash> flashMode = FlashSelectorsKt.off();
        private Selector<Resolution> photoResolution = ResolutionSelectorsKt.highestResolution();

        public Builder flash(Selector<Flash> selector) {
            flashMode = selector;
            return this;
        }

        // Focus, frame rate, sensitivity and frame processing do not change the stand-in's plain
        // image and it makes no preview frames, so these settings are accepted and not kept.

        public Builder focusMode(Selector<FocusMode> selector) {
            return this;
        }

        public Builder previewFpsRange(Selector<FpsRange> selector) {
            return this;
        }

        public Builder sensorSensitivity(Selector<Integer> selector) {
            return this;
        }

        public Builder photoResolution(Selector<Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder frameProcessor(FrameProcessor processor) {
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
