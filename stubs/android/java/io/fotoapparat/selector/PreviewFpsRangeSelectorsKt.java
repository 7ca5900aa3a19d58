// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;

public final class PreviewFpsRangeSelectorsKt {
    private PreviewFpsRangeSelectorsKt() {
    }

    /** The range with the highest maximum (then the highest minimum). */
    public static Selector<FpsRange> highestFps() {
        return available -> {
            FpsRange best = null;
            for (FpsRange r : available) {
                if (best == null || r.max > best.max || r.max == best.max && r.min > best.min) {
                    best = r;
                }
            }
            return best;
        };
    }
}
