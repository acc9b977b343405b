/*
 * Hashes a string with MessageDigest and writes each of the 16 digest bytes as two hex digits,
 * giving 32 characters.
 */
package cn.velnovio.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The lowercase hex MD5 of the UTF-8 bytes of s; "" for null. */
    public static String getMD5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into a value from 0 to 255, so -1 prints as "ff"
                // and not as a negative number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
