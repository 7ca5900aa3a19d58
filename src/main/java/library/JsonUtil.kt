/*
 * Turns an org.json object into a model by re-serialising it to text and parsing that text with
 * one shared Gson.
 */
package library

import com.google.gson.Gson
import org.json.JSONObject

/** JSON to model objects (Gson). */
object JsonUtil {
    private val GSON = Gson()

    /** [json] as a [type] object; null for a null [json]. */
    @JvmStatic
    fun <T> fromJson(json: JSONObject?, type: Class<T>): T? = json?.let { GSON.fromJson(it.toString(), type) }
}
