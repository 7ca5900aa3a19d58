// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.Callable;

/**
 * The photo of one takePicture() call. The stand-in camera's photo is a plain grey image of the
 * picture resolution; a failed capture (e.g. camera not started) gives null results.
 */
public class PhotoResult {
    private final Callable<Bitmap> capture;

    public PhotoResult(int width, int height, boolean cameraReady) {
        this.capture = () -> {
            if (!cameraReady) {
                throw new IllegalStateException("camera is not started");
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            return bitmap;
        };
    }

    public PendingResult<BitmapPhoto> toBitmap() {
        // The rotation passed is always 0 in this stub; in Fotoapparat, BitmapPhoto's
        // rotationDegrees follows the camera's orientation.
        return new PendingResult<>(() -> new BitmapPhoto(capture.call(), 0));
    }
}
