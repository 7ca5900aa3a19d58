package library

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** The app's folders on disk, under its external files dir (or its files dir when there is none). */
object StorageConfig {
    @JvmField
    val rootPath: String = (AppContextHolder.context.getExternalFilesDir(null) ?: AppContextHolder.context.filesDir).absolutePath

    /** Files the pages download (made on first use). */
    @JvmField
    val DOWNLOAD_DIR: String = getOrCreateDir(rootPath + File.separator + "download")!!.absolutePath

    @JvmField
    val VIDEO_DIR: String = rootPath + File.separator + "video"

    /** Resumable-upload records of the OSS SDK. */
    @JvmField
    val uploadRecordDir: String = rootPath + File.separator + "oss_record"

    @JvmField
    val cacheDirPath: String = AppContextHolder.context.cacheDir.absolutePath + File.separator + "video_cache"

    @JvmField
    val pictureDirPath: String = cacheDirPath + File.separator + "picture"

    /** The folder at [path], made if missing; null when it cannot be made. */
    @JvmStatic
    fun getOrCreateDir(path: String): File? {
        val dir = File(path)
        return if (dir.isDirectory || dir.mkdirs()) dir else null
    }

    /** Writes [bitmap] as JPEG to [dirPath]/[name].jpg. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, dirPath: String, name: String, quality: Int): File {
        val file = File(dirPath, "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }

    /** Deletes the cache folder and everything in it. */
    @JvmStatic
    fun clearCache() {
        File(cacheDirPath).deleteRecursively()
    }
}
