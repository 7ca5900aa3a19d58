/*
 * Sends backend requests on a background thread and unwraps the server's JSON envelope. A request
 * is set up through chained HttpRequest setters, turned into an HttpCall by build, and sent when
 * the Observable from execute or raw is subscribed; each subscription sends it again. execute
 * checks the envelope code: a refused token posts one TokenInvalidEvent per token, and any
 * non-zero code becomes ApiException. Otherwise it emits the data field converted to the asked
 * type, and results arrive on the main thread.
 */
package library

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Builds requests to the app's backend: POST, JSON body (multipart with a file), header `token`. */
object HttpRequestFactory {
    @JvmStatic
    fun newRequest() = HttpRequest()
}

/** A failed call: the envelope's code and message, or -1 / the HTTP status for transport errors. */
class ApiException(val code: Int, message: String?) : IOException(message)

/** Posted once per refused token; MainActivity answers it with the re-login dialog. */
class TokenInvalidEvent

/**
 * A mutable builder: each setter returns the same object, and calling a setter again replaces the
 * earlier value.
 */
class HttpRequest {
    private var base: String? = null
    private var path = ""
    /**
     * Keeps insertion order, so JSON keys and multipart parts go out in the order they were added.
     */
    private val params = LinkedHashMap<String, Any?>()
    private val headers = LinkedHashMap<String, String>()
    /**
     * When set, sent as the body in place of params for non-file requests.
     */
    private var json: String? = null
    private var file: File? = null

    fun url(path: String) = apply { this.path = path.trim() }
    fun baseUrl(base: String) = apply { this.base = base }
    fun header(name: String, value: String) = apply { headers[name] = value }
    fun param(key: String, value: Any?) = apply { params[key] = value }
    fun json(body: String) = apply { json = body }
    fun file(f: File) = apply { file = f }
    fun build() = HttpCall(this)

    internal fun fullUrl(): String {
        // Without baseUrl, the session's base URL at send time is used.
        val root = base ?: UserSession.ServerConfig.baseUrl
        return root.trimEnd('/') + "/" + path.trimStart('/')
    }

    /** Sends the request on the calling thread and returns the body text. */
    internal fun send(): String {
        val conn = URL(fullUrl()).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            val token = UserSession.UserProfile.token
            if (token.isNotEmpty()) conn.setRequestProperty("token", token)
            // Applied after the session token, so a custom "token" header replaces it.
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            val upload = file
            if (upload == null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Gson writes params as one JSON object, e.g. param("pageId", 3) sends
                // {"pageId":3}.
                conn.outputStream.use { it.write((json ?: GSON.toJson(params)).toByteArray()) }
            } else {
                val boundary = UUID.randomUUID().toString()
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                DataOutputStream(conn.outputStream).use { out ->
                    params.forEach { (k, v) ->
                        out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
                    }
                    // The file goes last, under the field name "file".
                    out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${upload.name}\"\r\n" +
                            "Content-Type: application/octet-stream\r\n\r\n").toByteArray())
                    upload.inputStream().use { it.copyTo(out) }
                    out.write("\r\n--$boundary--\r\n".toByteArray())
                }
            }
            // A non-2xx status becomes ApiException with the HTTP status as its code, and the body
            // is not read.
            if (conn.responseCode !in 200..299) throw ApiException(conn.responseCode, conn.responseMessage)
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on success and on failure, releasing the connection.
            conn.disconnect()
        }
    }

    companion object {
        internal val GSON = Gson()
    }
}

/**
 * Runs one built request; it keeps the request object and reads it again at each subscription.
 */
class HttpCall(private val request: HttpRequest) {

    /** The envelope's data as [type]; no data completes without a value. Runs on io, delivers on main. */
    fun <T : Any> execute(type: Class<T>): Observable<T> = Observable.create<T> { emitter ->
        val body = try {
            request.send()
        } catch (e: ApiException) {
            // An ApiException from send, carrying the HTTP status, passes through; other I/O
            // errors become code -1 with a fixed message.
            throw e
        } catch (e: IOException) {
            throw ApiException(-1, "网络连接失败")
        }
        // A body that is not a JSON object throws here, and Observable.create hands the throw to
        // onError.
        val envelope = JsonParser.parseString(body).asJsonObject
        // A missing code counts as -1, so the call fails with an error.
        val code = envelope.get("code")?.asInt ?: -1
        val message = envelope.get("message")?.takeIf { !it.isJsonNull }?.asString
        // Checked before the general non-zero test so that a refused token also posts the event.
        if (code == TOKEN_REFUSED) {
            tokenRefused()
            throw ApiException(code, message)
        }
        if (code != 0) throw ApiException(code, message)
        val data: JsonElement? = envelope.get("data")?.takeIf { !it.isJsonNull }
        @Suppress("UNCHECKED_CAST")
        when {
            type == String::class.java -> emitter.onNext(
                (if (data == null) body else if (data.isJsonPrimitive) data.asString else data.toString()) as T)
            // Any other type needs data; with none, only onComplete fires and onNext never runs.
            data != null -> emitter.onNext(HttpRequest.GSON.fromJson(data, type))
        }
        emitter.onComplete()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** The whole body text, not unwrapped. */
    fun raw(): Observable<String> = Observable.fromCallable { request.send() }
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        /** The envelope code with which the server refuses a token. */
        const val TOKEN_REFUSED = 401
        // The last token a refusal was reported for, so several 401 replies for the same token
        // post one event.
        private var refusedToken: String? = null

        @Synchronized
        private fun tokenRefused() {
            val token = UserSession.UserProfile.token
            // A new token after login differs from the stored one, so its own refusal is reported
            // again.
            if (token == refusedToken) return
            refusedToken = token
            EventBus.getDefault().post(TokenInvalidEvent())
        }
    }
}
