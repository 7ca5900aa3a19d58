/*
 * Shrinks a picture in two steps and points its LocalMedia at the result. A bounds-only decode
 * picks a power-of-two sample size, the sampled decode is scaled down to the exact limit, and the
 * JPEG is written under the cache's compress folder.
 */
package library

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.FileOutputStream

/** Shrinks a picture for upload: at most [MAX_SIDE] px on the longer side, JPEG quality [QUALITY]. */
object ImageCompressor {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /** Writes the smaller copy to the cache and records it as the media's compressPath. */
    @JvmStatic
    fun compress(media: LocalMedia) {
        val path = media.path
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // Doubles the sample while the next halving still leaves the long side at or above
        // MAX_SIDE. A 4000x3000 picture stops at 2 (4000/4 = 1000 < 1280) and decodes at
        // 2000x1500. An unreadable file reports -1 sizes, so sample stays 1 and the decode below
        // throws.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IllegalArgumentException("Cannot read image: $path")
        val longer = maxOf(bitmap.width, bitmap.height)
        // Scales with integer arithmetic so the long side equals MAX_SIDE: 2000x1500 becomes
        // 1280x960. A picture already within the limit is written as decoded.
        val scaled = if (longer <= MAX_SIDE) bitmap else Bitmap.createScaledBitmap(
            bitmap, bitmap.width * MAX_SIDE / longer, bitmap.height * MAX_SIDE / longer, true)
        val folder = File(AppContextHolder.context.cacheDir, "compress")
        folder.mkdirs()
        // Sources with the same name share one output file, so a later compression overwrites an
        // earlier one.
        val out = File(folder, "${File(path).nameWithoutExtension}_c.jpg")
        FileOutputStream(out).use { scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        if (scaled !== bitmap) scaled.recycle()
        bitmap.recycle()
        media.compressPath = out.absolutePath
        media.isCompressed = true
    }
}
