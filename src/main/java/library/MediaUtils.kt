/*
 * Saves a camera bitmap upright as a JPEG and wraps the file as a LocalMedia.
 */
package library

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Environment
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.FileOutputStream

/** Camera pictures saved as JPEG files. */
object MediaUtils {
    /**
     * Saves [bitmap] as a JPEG in [dir] (the app's picture folder when null), turned upright:
     * [rotationDegrees] is the camera's clockwise turn relative to the screen, so the picture is
     * turned back by it.
     */
    @JvmStatic
    fun bitmapToLocalMedia(bitmap: Bitmap, dir: File?, rotationDegrees: Int): LocalMedia {
        val context = AppContextHolder.context
        // Falls back to a pictures folder in internal files when external storage is unavailable.
        val folder = dir ?: context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        folder.mkdirs()
        val file = File(folder, "IMG_${System.currentTimeMillis()}.jpg")
        // Example: rotationDegrees 90 rotates the picture 90° counterclockwise. A value of 0, 360
        // or -360 reuses the bitmap as it is, with no copy.
        val upright = if (rotationDegrees % 360 == 0) bitmap else {
            val matrix = Matrix()
            matrix.postRotate(-rotationDegrees.toFloat())
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        FileOutputStream(file).use { upright.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Only the rotated copy is recycled; the caller's bitmap is left to the caller.
        if (upright !== bitmap) upright.recycle()
        // Orientation is 0 because the pixels are already upright.
        return LocalMediaBuilder.build(file.absolutePath, "image/jpeg", 0)
    }
}
