// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;

public final class LensPositionSelectorsKt {
    private LensPositionSelectorsKt() {
    }

    public static Selector<LensPosition> back() {
        return SelectorsKt.single(LensPosition.Back);
    }

    public static Selector<LensPosition> front() {
        return SelectorsKt.single(LensPosition.Front);
    }
}
