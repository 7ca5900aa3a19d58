// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.result;

import android.graphics.Bitmap;

/** A captured photo as a bitmap, and how far it must be rotated to be upright. */
public final class BitmapPhoto {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
