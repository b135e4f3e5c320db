/*
 * Hashes text with MD5 and renders the digest as hex text.
 */
package com.cydaro.smgtnlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encode {

    /**
     * The MD5 digest of the UTF-8 bytes as 32 lowercase hex digits. Used for the login password
     * and for cache file names.
     */
    public static String toMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps the signed byte to 0 to 255, and %02x pads it to two digits,
            // so byte -1 becomes "ff" and 5 becomes "05".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
