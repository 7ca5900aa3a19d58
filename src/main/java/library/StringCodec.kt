package library

import android.util.Base64

/** The reversible local codec for the phone number kept in preferences. */
object StringCodec {
    private const val MARK = "v1:"

    @JvmStatic
    fun encode(plain: String): String =
        MARK + Base64.encodeToString(plain.reversed().toByteArray(), Base64.NO_WRAP)

    /** The plain text, or null when [coded] is not this codec's output. */
    @JvmStatic
    fun decode(coded: String): String? {
        if (!coded.startsWith(MARK)) return null
        return try {
            String(Base64.decode(coded.substring(MARK.length), Base64.NO_WRAP)).reversed()
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
