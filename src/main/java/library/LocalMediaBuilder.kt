package library

import android.graphics.BitmapFactory
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/** A LocalMedia for an image file on disk, with its type, size and dimensions read from the file. */
object LocalMediaBuilder {
    @JvmStatic
    fun build(path: String, mimeType: String?, orientation: Int): LocalMedia {
        val file = File(path)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val media = LocalMedia()
        media.path = path
        media.realPath = path
        media.fileName = file.name
        media.size = file.length()
        media.mimeType = mimeType ?: options.outMimeType ?: "image/jpeg"
        media.width = options.outWidth
        media.height = options.outHeight
        media.orientation = orientation
        return media
    }
}
