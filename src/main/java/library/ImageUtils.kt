/*
 * Converts image files to Base64 text and Base64 text back to bitmaps.
 */
package library

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.File

object ImageUtils {
    /** The file's bytes as Base64 (no line breaks, no data: prefix). */
    @JvmStatic
    fun imageToBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    /** The Base64 image (a data:image/...;base64, prefix allowed) as a bitmap; null when it does not decode. */
    @JvmStatic
    fun stringToBitmap(data: String?): Bitmap? {
        if (data.isNullOrEmpty()) return null
        return try {
            // substringAfter returns the whole string when no base64, marker is present, so bare
            // Base64 also decodes. Bad Base64 throws IllegalArgumentException, which is caught
            // below, and undecodable bytes make decodeByteArray return null.
            val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
