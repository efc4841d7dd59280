package operate.config

import java.security.MessageDigest

/** SHA-256 of a stored config string, as hex; null for null. */
object HashUtil {
    fun hash(s: String?): String? = s?.let {
        MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).joinToString("") { b -> "%02x".format(b) }
    }
}
