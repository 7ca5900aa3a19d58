/*
 * Manages case photos on disk. saveBitmap writes camera pictures into per-case, per-type folders,
 * and toSquareFile makes a square copy on black beside one of them. deleteLocalPhoto removes both
 * the file and its PhotoDao row.
 */
package library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import com.telrirex.aii.model.photo.PhotoItem
import java.io.File
import java.io.FileOutputStream

/** The case photos on disk: Pictures/<caseNo>/<typeName>/<time>.jpg in the app's files. */
object PhotoFileUtil {
    private const val QUALITY = 90

    /** Saves [bitmap] as a JPEG in the case's folder for [typeName]. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, caseNo: String, typeName: String): File {
        // Falls back to internal files when external storage is unavailable.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        val dir = File(File(root, caseNo), typeName)
        dir.mkdirs()
        // Files are named by the current millisecond, so two saves into the same folder within one
        // millisecond share a name.
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return file
    }

    /**
     * A square copy of [file] next to it: the picture centred on a black square as wide as its long
     * side. Null when the file cannot be read or written.
     */
    @JvmStatic
    fun toSquareFile(context: Context, file: File): File? {
        return try {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
            val side = maxOf(bitmap.width, bitmap.height)
            val square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(square)
            canvas.drawColor(Color.BLACK)
            // Example: a 4000x3000 picture gives a 4000-px square with the picture drawn at (0,
            // 500), leaving 500-px black bands above and below.
            canvas.drawBitmap(bitmap, (side - bitmap.width) / 2f, (side - bitmap.height) / 2f, null)
            bitmap.recycle()
            // Written beside the source as <name>_square.jpg, replacing any earlier square copy of
            // that file.
            val out = File(file.parentFile, "${file.nameWithoutExtension}_square.jpg")
            FileOutputStream(out).use { square.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            square.recycle()
            out
        } catch (e: Exception) {
            // Any exception, such as a failed write, gives null instead of a file.
            null
        }
    }

    /** Deletes the picture file of a local [item] and its stored row. */
    @JvmStatic
    fun deleteLocalPhoto(item: PhotoItem) {
        // picUrl is used as a local file path. A null picUrl or a null id skips that step.
        item.picUrl?.let { File(it).delete() }
        item.id?.let { PhotoDao.delete(it) }
    }
}
