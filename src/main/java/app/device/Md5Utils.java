/*
 * Computes lowercase hex digests of strings, byte arrays, files and streams, always with two hex
 * characters per byte. md5 and md5Bytes clone a shared prototype built once in the static block.
 * md5Hex and md5Stream create a fresh MessageDigest per call. Checked failures are caught: md5Hex
 * returns an empty string, and the byte, file and stream variants return null.
 */
package app.device;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String TAG = "MD5Utils";

    /**
     * Read size per chunk in md5Stream: 100 KB.
     */
    public static final int BUFFER_SIZE = 1024 * 100;

    public Md5Utils() {
    }

    /**
     * Shared prototype that is never updated directly; md5Bytes works on a clone, so concurrent
     * callers don't share digest state.
     */
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Masking with 0xff maps negative bytes to 0–255, and single-digit results get a leading zero.
     * Example: byte 0x0A gives "a", which becomes "0a".
     */
    public static String toHex(byte[] buffer) {
        String s = "";
        String s2 = "";
        for (int i = 0; i < buffer.length; i++) {
            s2 = Integer.toHexString(0xff & buffer[i]);
            if (s2.length() == 1) {
                s += "0";
            }
            s += s2;
        }
        return s;
    }


    /**
     * Does nothing for null and swallows close failures.
     */
    public static void closeQuietly(Closeable closeable){
        try {
            if (null!=closeable){
                closeable.close();
            }
        } catch (IOException e) {

        }
    }

    public static String md5(String str) {
        // getBytes uses the platform default charset, so the same text can hash differently under
        // different defaults.
        return md5Bytes(str.getBytes());
    }

    public static String md5Bytes(byte[] buffer) {
        try {
            MessageDigest mdTemp = (MessageDigest) digest.clone();
            mdTemp.update(buffer);
            return toHex(mdTemp.digest());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Hex(String str) {
        MessageDigest digest = null;
        String md5 = new String();
        try {
            digest = MessageDigest.getInstance("");
            digest.update(str.getBytes());//更新摘要
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 256 turns a negative byte into its unsigned value, so -1 becomes 255 and
                // prints as "ff".
                int val = messageDigest[i];
                if (val < 0) {
                    val += 256;
                }
                if (val < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(val));
            }
            md5 = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }




    /**
     * Returns null for a null or missing file or on any read error. The stream is closed in
     * finally either way.
     */
    public static String md5File(File file) {
        String value = null;
        InputStream fis = null;

        if (file==null || !file.exists()){
            return null;
        }

        try {
            fis = new FileInputStream(file);
            value = md5Stream(fis);
        } catch (Exception e) {
        } finally {
            closeQuietly(fis);
        }

        return value;
    }


    /**
     * Reads the stream to its end but does not close it, so the caller keeps ownership; md5File
     * closes its own.
     */
    public static String md5Stream(InputStream fis) {
        if (null==fis){
            return null;
        }
        try {
            MessageDigest md;
            BufferedInputStream bi = new BufferedInputStream(fis);
            md = MessageDigest.getInstance("");
            StringBuilder builder = new StringBuilder(32);
            byte[] data = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = bi.read(data)) != -1) {
                md.update(data, 0, len);
            }
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two.
                // Example: 0x05 becomes 0x105, then "105", then "05".
                builder.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return builder.toString();
        } catch (Exception e) {
        }

        return null;
    }


}
