/*
 * Fixes bitmaps without decoding anything: it reads a JPEG file's EXIF rotation, and it makes a
 * rotated, downscaled copy in one matrix pass.
 */
package library

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/** Bitmap rotation and scaling. */
object BitmapUtil {
    /** The clockwise turn recorded in the JPEG's EXIF orientation (0 when none or unreadable). */
    @JvmStatic
    fun readPictureDegree(path: String): Int {
        return try {
            // A missing tag reads as ORIENTATION_NORMAL and so gives 0; flipped orientations also
            // fall to 0.
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Turns [bitmap] clockwise by [degrees] (any multiple of 90, taken mod 360) and shrinks it to fit
     * a maxWidth x maxHeight box, long side to long side; a smaller picture keeps its size.
     */
    @JvmStatic
    fun scaleAndRotate(bitmap: Bitmap, maxWidth: Int, maxHeight: Int, degrees: Int): Bitmap {
        // Normalises negative turns: -90 gives ((-90 % 360) + 360) % 360 = 270.
        val angle = ((degrees % 360) + 360) % 360
        val longSide = maxOf(bitmap.width, bitmap.height)
        val shortSide = minOf(bitmap.width, bitmap.height)
        // For a 4000x3000 picture and a 1280x720 box, 1280/4000 = 0.32 and 720/3000 = 0.24, so
        // scale 0.24 gives 960x720.
        val scale = minOf(1f, maxOf(maxWidth, maxHeight).toFloat() / longSide, minOf(maxWidth, maxHeight).toFloat() / shortSide)
        // Returns the same bitmap untouched when nothing would change.
        if (angle == 0 && scale == 1f) return bitmap
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postRotate(angle.toFloat())
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // The source is recycled only when a new bitmap came back, so callers must use only the
        // returned one afterwards.
        if (result !== bitmap) bitmap.recycle()
        return result
    }
}
