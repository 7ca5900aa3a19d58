/*
 * Encrypts a string's UTF-8 bytes with an RSA public key given as Base64 X.509, and returns Base64
 * without line breaks.
 */
package library

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/** RSA/PKCS#1 encryption with a Base64 X.509 public key; the result is Base64. */
object RsaUtils {
    @JvmStatic
    fun encrypt(plain: String, publicKey: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        // PKCS#1 v1.5 padding caps the plain text at the key's byte length minus 11, for example
        // 245 bytes for a 2048-bit key; longer input throws.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }
}
