// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.parameter.camera;

import io.fotoapparat.parameter.Resolution;

/** The settings the camera runs with. */
public final class CameraParameters {
    private final Resolution pictureResolution;
    private final Resolution previewResolution;

    public CameraParameters(Resolution pictureResolution, Resolution previewResolution) {
        this.pictureResolution = pictureResolution;
        this.previewResolution = previewResolution;
    }

    /** Size of a captured photo. */
    public Resolution getPictureResolution() {
        return pictureResolution;
    }

    /** Size of the preview. */
    public Resolution getPreviewResolution() {
        return previewResolution;
    }
}
