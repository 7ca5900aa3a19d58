// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.capability;

import kotlin.ranges.IntRange;

/** What the opened camera supports. */
public final class Capabilities {
    private final IntRange exposureCompensationRange;

    /**
     * The stub holds only the exposure range, while the real class also lists the flash, focus,
     * zoom and size options.
     */
    public Capabilities(IntRange exposureCompensationRange) {
        this.exposureCompensationRange = exposureCompensationRange;
    }

    /** The exposure compensation values the camera accepts, first..last. */
    public IntRange getExposureCompensationRange() {
        return exposureCompensationRange;
    }
}
