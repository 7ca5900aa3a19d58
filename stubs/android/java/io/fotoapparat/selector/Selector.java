// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.selector;

/**
 * Picks one value from what the (stand-in) camera offers, or null if none fits. It stands for the
 * library's Kotlin selector function type, Iterable<T>.() -> T?.
 */
public interface Selector<T> {
    T select(Iterable<T> available);
}
