/*
 * Locates the folder for camera captures and copies streams into files.
 */
package library

import java.io.File
import java.io.InputStream

/** The app's files on disk. */
object FileUtil {
    /** Where camera captures are first written: "image" under the app's external files (or files) dir. */
    @JvmStatic
    val imageDir: File
        get() {
            val context = AppContextHolder.context
            // Falls back to internal files when getExternalFilesDir reports null because external
            // storage is unavailable.
            return File(context.getExternalFilesDir(null) ?: context.filesDir, "image")
        }

    /** Copies [input] to [dir]/[name] (the folder is made if missing), closing the stream. */
    @JvmStatic
    fun writeFile(input: InputStream, dir: File, name: String): File {
        dir.mkdirs()
        val file = File(dir, name)
        // An existing file with that name is overwritten; both streams close even when the copy
        // throws.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
