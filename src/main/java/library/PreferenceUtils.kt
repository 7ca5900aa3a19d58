/*
 * Wraps one private SharedPreferences file for string reads and writes, with variants that take no
 * context and use AppContextHolder.context. StoredValue lets a property delegate to the same file,
 * and StorageKeys lists the key strings those values are stored under.
 */
package library

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's one preferences store: every key (token, consent flag, saved phone, session, settings)
 * lives in the same SharedPreferences file.
 */
object PreferenceUtils {
    private const val FILE = "aii_prefs"

    @JvmStatic
    fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * getString can still return null for a stored null, so def is applied again.
     */
    @JvmStatic
    fun get(context: Context, key: String, def: String): String = prefs(context).getString(key, def) ?: def

    @JvmStatic
    fun put(context: Context, key: String, value: String) {
        // apply updates memory at once and writes to disk in the background, so a read that
        // follows already sees the value.
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String, def: String): String = get(AppContextHolder.context, key, def)

    @JvmStatic
    fun putString(key: String, value: String) = put(AppContextHolder.context, key, value)
}

/** A property stored in [PreferenceUtils] under [key] (String or Boolean). */
class StoredValue<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = PreferenceUtils.prefs(AppContextHolder.context)
        // The type is chosen from default at run time. A Boolean default reads getBoolean, and any
        // other default is cast to String, so T must be String or Boolean. A key saved under a
        // different type throws ClassCastException from SharedPreferences.
        return when (default) {
            is Boolean -> prefs.getBoolean(key, default) as T
            else -> (prefs.getString(key, default as String) ?: default) as T
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = PreferenceUtils.prefs(AppContextHolder.context).edit()
        // Writes by the value's own type, matching how getValue reads it.
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
        editor.apply()
    }
}

/** Keys of the session and server settings. The token key is the one Splash and the web pages read. */
object StorageKeys {
    /**
     * Changing any of these strings leaves values saved under the old string unread.
     */
    const val LOGIN_TOKEN = "token"
    const val NAME = "user_name"
    const val PHONE = "user_phone"
    const val ROLE_CODE = "role_code"
    const val CIPHER = "cipher"
    const val SIGN_KEY = "sign_key"
    const val AES_KEY = "aes_key"
    const val USER_ID = "user_id"
    const val CAN_AUDIT = "can_audit"
    const val BASE_HOST = "base_host"
    const val H5_HOST = "h5_host"
    const val AUDIO_HOST = "audio_host"
    const val OPEN_HOT_FIX_DEV = "open_hot_fix_dev"
}
