// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

/** Told on the main thread when the camera cannot be used. */
public interface CameraErrorListener {
    void onError(CameraException e);
}
