/*
 * The callbacks a camera view makes to the screen hosting it, from start-up to the taken picture.
 */
package library;

/** What a camera view reports to its screen: start, light mode and the taken picture. */
public interface OnCameraViewListener {
    void onCameraStarted(int facing, int currentExposure, int minExposure, int maxExposure);

    void onLightModeChanged(int mode);

    /** The picture is a Bitmap; rotationDegrees turns it upright. */
    void onPictureTaken(int rotationDegrees, Object picture);
}
