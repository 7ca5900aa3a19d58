/*
 * Reads the platform's info for one camera id and builds a CameraDescription from its facing and
 * orientation.
 */
package library

import android.hardware.Camera

object CameraDescriber {

    @JvmStatic
    fun describeCamera(id: Int): CameraDescription {
        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(id, cameraInfo)

        val cameraFacing = FacingMapper.map(cameraInfo.facing)
        val cameraOrientation = fromDegrees(cameraInfo.orientation)

        return CameraDescription(
                cameraId = id,
                facing = cameraFacing,
                orientation = cameraOrientation,
                isMirrored = cameraFacing == FRONT
        )
    }

}
