/*
 * Holds the application context; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package library

import android.annotation.SuppressLint
import android.content.Context

/** The application context, set by App.onCreate. */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    @JvmStatic
    lateinit var context: Context
}
