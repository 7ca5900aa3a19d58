/*
 * Builds a LocalMedia for an image by reading only its header. A content uri is first copied to a
 * file, so every later step works on a plain path.
 */
package library

import android.graphics.BitmapFactory
import android.net.Uri
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/**
 * A LocalMedia for an image file on disk, with its type, size and dimensions read from the file. A
 * content:// uri (the gallery's pick from Android 10 on) is read through a copy in the cache.
 */
object LocalMediaBuilder {
    @JvmStatic
    fun build(pathOrUri: String, mimeType: String?, orientation: Int): LocalMedia {
        val path = if (pathOrUri.startsWith("content://")) copyToCache(Uri.parse(pathOrUri)) else pathOrUri
        val file = File(path)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds no pixels are loaded. An unreadable file leaves width and height
        // at -1 and no MIME type, and the type then falls back to image/jpeg below.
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

    private fun copyToCache(uri: Uri): String {
        val folder = File(AppContextHolder.context.cacheDir, "album")
        folder.mkdirs()
        // The copy is named from the uri's last segment, so picking the same item again overwrites
        // the earlier copy. A null from openInputStream throws.
        val copy = File(folder, "${uri.lastPathSegment}.jpg")
        AppContextHolder.context.contentResolver.openInputStream(uri)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.absolutePath
    }
}
