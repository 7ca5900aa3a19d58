// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.parameter;

/** A preview frame-rate range, in frames per second times 1000. */
public final class FpsRange {
    /**
     * The stub defines no equals, so two ranges with the same bounds are not equal here, unlike
     * the library's data class.
     */
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
