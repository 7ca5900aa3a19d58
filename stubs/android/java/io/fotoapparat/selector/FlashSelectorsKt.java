// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;

public final class FlashSelectorsKt {
    private FlashSelectorsKt() {
    }

    public static Selector<Flash> off() {
        return SelectorsKt.single(Flash.Off);
    }

    public static Selector<Flash> on() {
        return SelectorsKt.single(Flash.On);
    }

    public static Selector<Flash> autoFlash() {
        return SelectorsKt.single(Flash.Auto);
    }

    public static Selector<Flash> autoRedEye() {
        return SelectorsKt.single(Flash.AutoRedEye);
    }

    public static Selector<Flash> torch() {
        return SelectorsKt.single(Flash.Torch);
    }
}
