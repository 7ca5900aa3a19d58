// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.Selector;

/** Settings to change on a running camera; an unset one stays as it is. */
public final class UpdateConfiguration {
    private final Selector<Flash> flashMode;
    private final Selector<Integer> exposureCompensation;

    private UpdateConfiguration(Builder b) {
        flashMode = b.flashMode;
        exposureCompensation = b.exposureCompensation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Selector<Flash> getFlashMode() {
        return flashMode;
    }

    public Selector<Integer> getExposureCompensation() {
        return exposureCompensation;
    }

    public static final class Builder {
        private Selector<Flash> flashMode;
        private Selector<Integer> exposureCompensation;

        public Builder flash(Selector<Flash> selector) {
            flashMode = selector;
            return this;
        }

        public Builder exposureCompensation(Selector<Integer> selector) {
            exposureCompensation = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return new UpdateConfiguration(this);
        }
    }
}
