/*
 * Returns this install's id: the stored one when present, otherwise a new random UUID that is
 * stored and then returned.
 */
package library

import android.content.Context
import java.util.UUID

/** A stable id for this install, kept in the preferences store. */
object DeviceIdUtils {
    private const val KEY = "device_id"

    @JvmStatic
    fun getDeviceId(context: Context): String {
        val stored = PreferenceUtils.get(context, KEY, "")
        if (stored.isNotEmpty()) return stored
        return UUID.randomUUID().toString().also { PreferenceUtils.put(context, KEY, it) }
    }
}

/**
 * Holds the platform name as a constant.
 */
object OsType {
    const val ANDROID = "android"
}
