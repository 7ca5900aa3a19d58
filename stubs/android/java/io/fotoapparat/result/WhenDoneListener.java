// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.result;

/** Gets a result on the main thread; null when the operation failed. */
public interface WhenDoneListener<T> {
    void whenDone(T result);
}
