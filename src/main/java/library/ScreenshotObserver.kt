/*
 * One shared observer is registered on the external images table. On each change it looks at the
 * newest row, and if that row was added within ten seconds and its path names it as a screenshot,
 * the path goes to the current callback, unless it was the path reported last. startListen
 * replaces any earlier callback, and stopListen unregisters the observer.
 */
package library

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/** Watches the media store for new screenshots and reports each one's path once. */
class ScreenshotObserver private constructor() {
    private var callback: ((String?) -> Unit)? = null
    private var lastPath: String? = null

    /**
     * The main-looper handler makes onChange, and therefore the media query, run on the main
     * thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val path = latestScreenshot() ?: return
            // One insert can fire several changes; lastPath keeps the same screenshot from being
            // reported twice.
            if (path == lastPath) return
            lastPath = path
            callback?.invoke(path)
        }
    }

    fun startListen(callback: (String?) -> Unit) {
        // Unregisters first, so the observer is never registered twice.
        stopListen()
        this.callback = callback
        AppContextHolder.context.contentResolver
            .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    fun stopListen() {
        // callback doubles as the registered flag, so a second stop does nothing.
        if (callback == null) return
        callback = null
        AppContextHolder.context.contentResolver.unregisterContentObserver(observer)
    }

    /** The newest image, if it was added in the last few seconds and is named like a screenshot. */
    @Suppress("DEPRECATION")
    private fun latestScreenshot(): String? {
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED)
        val cursor = try {
            AppContextHolder.context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")
        } catch (e: SecurityException) {
            // Without read access to media the query throws SecurityException, and the change is
            // ignored.
            null
        } ?: return null
        cursor.use {
            if (!it.moveToFirst()) return null
            // Falls back to the display name when the file path column is empty.
            val path = it.getString(0) ?: it.getString(1) ?: return null
            val added = it.getLong(2)
            // DATE_ADDED is in seconds. A row added at 1000 is recent at 1008 (8 seconds) and too
            // old at 1011 (11 seconds).
            val recent = System.currentTimeMillis() / 1000 - added <= MAX_AGE_SECONDS
            // Matched against the whole lowercased path, folder names included.
            val named = KEYWORDS.any { k -> path.lowercase().contains(k) }
            return if (recent && named) path else null
        }
    }

    companion object {
        private const val MAX_AGE_SECONDS = 10
        private val KEYWORDS = listOf("screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图")
        private val INSTANCE = ScreenshotObserver()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
