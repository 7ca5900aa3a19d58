// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;

public final class FocusModeSelectorsKt {
    private FocusModeSelectorsKt() {
    }

    public static Selector<FocusMode> continuousFocusPicture() {
        return SelectorsKt.single(FocusMode.ContinuousFocusPicture);
    }

    public static Selector<FocusMode> autoFocus() {
        return SelectorsKt.single(FocusMode.Auto);
    }

    public static Selector<FocusMode> fixed() {
        return SelectorsKt.single(FocusMode.Fixed);
    }
}
