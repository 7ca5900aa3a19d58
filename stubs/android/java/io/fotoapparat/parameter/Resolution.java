// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.parameter;

/** A size in pixels. */
public final class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Resolution && ((Resolution) o).width == width && ((Resolution) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return "Resolution(width=" + width + ", height=" + height + ")";
    }
}
