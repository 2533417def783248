package com.solsabex.framework.security;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding).
 */
public class Base64 {

    /**
     * One line, no line breaks.
     */
    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Accepts text with or without line breaks; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
