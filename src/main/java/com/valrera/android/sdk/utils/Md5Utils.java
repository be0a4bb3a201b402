/*
 * Hashes the UTF-8 bytes with MD5 and writes each of the 16 bytes as two hex digits, giving 32
 * characters. Any exception, including null text, returns "".
 */
package com.valrera.android.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signature: the lower-case hex MD5 of the text.
 */
public class Md5Utils {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits, so 0x0a becomes "0a" rather than "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
