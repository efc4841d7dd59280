/*
 * Hashes a string into the lower-case hex form of its MD5 digest.
 */
package frame.lib.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /** The lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String digest(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each of the 16 bytes becomes two hex digits, so byte 0x0a gives "0a" and byte -1
            // gives "ff".
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch should not run.
            throw new IllegalStateException(e);
        }
    }
}
