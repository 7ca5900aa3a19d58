// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

public final class ExposureCompensationSelectorsKt {
    private ExposureCompensationSelectorsKt() {
    }

    /** Exactly this exposure compensation index, if the camera offers it. */
    public static Selector<Integer> manualExposure(int value) {
        return SelectorsKt.single(value);
    }
}
