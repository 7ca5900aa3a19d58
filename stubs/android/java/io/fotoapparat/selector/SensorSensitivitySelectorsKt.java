// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

public final class SensorSensitivitySelectorsKt {
    private SensorSensitivitySelectorsKt() {
    }

    /** The highest ISO value. */
    public static Selector<Integer> highestSensorSensitivity() {
        return available -> {
            Integer best = null;
            for (Integer iso : available) {
                if (best == null || iso > best) {
                    best = iso;
                }
            }
            return best;
        };
    }
}
