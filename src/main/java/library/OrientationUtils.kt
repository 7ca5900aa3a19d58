/*
 * Combines a screen or device angle with a camera angle into an Orientation. Each function reads
 * degrees() from both inputs, mirrors the arithmetic when the camera is front-facing, wraps the
 * result into one turn and converts it back through Orientations.fromDegrees.
 */
package library

fun screenRelativeOrientation(screenOrientation: Orientation, cameraOrientation: Orientation, isFrontFacing: Boolean): Orientation { val angleScreen = screenOrientation.degrees();
    // For screen 90 and camera 270, front-facing gives (360 - 0) % 360 = 0, and back-facing gives
    // (270 - 90 + 360) % 360 = 180.
    val angleCamera = cameraOrientation.degrees(); val result = if (isFrontFacing) { val sum = angleScreen + angleCamera; val modResult = sum % 360; (360 - modResult) % 360 } else { val diff = angleCamera - angleScreen; val adjustedDiff = diff + 360;
        adjustedDiff % 360 }; return Orientations.fromDegrees(result)
}
fun deviceRelativeOrientation(deviceOrientation: Orientation, cameraOrientation: Orientation, isFrontFacing: Boolean): Orientation { val angleDevice = deviceOrientation.degrees();
    val angleCamera = cameraOrientation.degrees(); val result = if (isFrontFacing) { val diff = angleCamera - angleDevice; val adjustedDiff = diff + 360;
        adjustedDiff % 360 } else { angleCamera + angleDevice }
    return Orientations.fromDegrees(360 - (result % 360))
}
fun displayRotation(screenOrientation: Orientation, cameraOrientation: Orientation, isFrontFacing: Boolean): Orientation { val sign = if (isFrontFacing) -1 else 1;
    val angleScreen = screenOrientation.degrees();
    // Adding 720 keeps the dividend non-negative for angles under 360; for example, front-facing
    // screen 270 with camera 90 gives (-270 + 720 - 90) % 360 = 0.
    val angleCamera = cameraOrientation.degrees(); val adjustedAngle = sign * angleScreen + 720;
    val result = (adjustedAngle - angleCamera) % 360;
    return Orientations.fromDegrees(result)
}
