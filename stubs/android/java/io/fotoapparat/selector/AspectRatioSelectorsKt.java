// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import java.util.ArrayList;
import java.util.List;

public final class AspectRatioSelectorsKt {
    private AspectRatioSelectorsKt() {
    }

    /** Applies {@code selector} to the 4:3 resolutions only. */
    public static Selector<Resolution> standardRatio(Selector<Resolution> selector) {
        return available -> {
            List<Resolution> fourThree = new ArrayList<>();
            for (Resolution r : available) {
                double ratio = (double) Math.max(r.width, r.height) / Math.min(r.width, r.height);
                // This stub fixes the tolerance at 0.01, whereas Fotoapparat's standardRatio takes
                // the tolerance as an argument.
                if (Math.abs(ratio - 4.0 / 3.0) < 0.01) {
                    fourThree.add(r);
                }
            }
            return selector.select(fourThree);
        };
    }
}
