/*
 * Decrypts Base64 text with a key whose size is fixed by the constructor. decryptWithKey derives
 * key bytes as the 16-byte MD5 digest of a passphrase through Md5Hasher, then hands off to
 * decryptBase64, which decodes the Base64, passes the bytes and key to decrypt and builds a String
 * from the result.
 */
package app.crypto

import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class CipherDecoder(keySize: Int) : CipherBase(keySize) {

    /**
     * 解密（Base64编码）
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptWithKey(msg: String, sKey: String): String {

        val keyBytes = Md5Hasher.md5(sKey)

        return decryptBase64(msg, keyBytes)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptBase64(msg: String, keyBytes: ByteArray): String {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below does not
            // intercept.
            val encryptedBytes = Base64.getDecoder().decode(msg)
            val decryptedBytes = decrypt(encryptedBytes, keyBytes)
            // String(bytes) decodes with the platform default charset rather than an explicit
            // UTF-8.
            return String(decryptedBytes)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            throw RuntimeException("UTF-8 code does not support" + e.message)
        }
    }
}
