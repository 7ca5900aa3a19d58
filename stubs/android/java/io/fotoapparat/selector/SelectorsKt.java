// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

public final class SelectorsKt {
    private SelectorsKt() {
    }

    /** The first selector that picks something. */
    @SafeVarargs
    public static <T> Selector<T> firstAvailable(Selector<T>... selectors) {
        return available -> {
            for (Selector<T> s : selectors) {
                T picked = s.select(available);
                if (picked != null) {
                    return picked;
                }
            }
            return null;
        };
    }

    /** Picks {@code value} if it is offered. */
    static <T> Selector<T> single(T value) {
        return available -> {
            for (T t : available) {
                if (t.equals(value)) {
                    return t;
                }
            }
            return null;
        };
    }
}
