/*
 * Copies the single plane of a JPEG ImageProxy into a new byte array.
 */
package com.telrirex.aii.camerax.utils

import android.graphics.ImageFormat
import androidx.camera.core.ImageProxy

/** Bytes of a CameraX capture. */
object CameraXImageUtil {
    /** The JPEG bytes of an ImageCapture result; null for another format or on failure. */
    @JvmStatic
    fun imageToByteArray(image: ImageProxy): ByteArray? {
        return try {
            // A JPEG capture carries the whole compressed file in planes[0]. Any other format,
            // such as a YUV frame, is rejected here.
            if (image.format != ImageFormat.JPEG) return null
            val buffer = image.planes[0].buffer
            // rewind makes the copy start at the beginning even if the buffer was read before.
            buffer.rewind()
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        } catch (e: Exception) {
            null
        }
    }
}
