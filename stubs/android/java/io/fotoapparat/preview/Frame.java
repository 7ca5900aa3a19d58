// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.preview;

/** A preview frame. The stand-in camera has no preview, so none is ever made. */
public final class Frame {
    private Frame() {
    }
}
