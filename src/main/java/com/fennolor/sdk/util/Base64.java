package com.fennolor.sdk.util;

/**
 * Base64 for keys, signatures and cipher text. Decoding skips line breaks, so keys copied from PEM
 * text work as they are.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
