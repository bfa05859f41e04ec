package com.fennolor.sdk.util;

/**
 * Base64 for keys, signatures and cipher text. Decoding skips line breaks, so keys copied from PEM
 * text work as they are.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
