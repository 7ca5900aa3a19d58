/*
 * Thin logcat wrappers; a null message is logged as the text null.
 */
package library

import android.util.Log

/** The app's logger. */
object Log2 {
    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }
}
