/*
 * Hashes a string by encoding it as UTF-8 and running it through the named MessageDigest
 * algorithm; md5 fixes that name to MD5, which yields 16 bytes.
 */
package app.crypto

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {


    fun digest(algorithm: String, msg: String): ByteArray {
        // Checked failures are printed and rethrown as RuntimeException carrying only the original
        // message, so callers need no checked handling.
        val md: MessageDigest = try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw RuntimeException(e.message)
        }

        val md5Bytes: ByteArray = try {
            md.digest(msg.toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            throw RuntimeException(e.message)
        }

        return md5Bytes
    }

    fun md5(msg: String): ByteArray {
        return digest("MD5", msg)
    }
}
