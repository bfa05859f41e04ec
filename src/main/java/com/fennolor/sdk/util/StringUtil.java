package com.fennolor.sdk.util;

public class StringUtil {
    /**
     * Null-safe text for a JSON key or value: null becomes "".
     */
    public static String formatString(String text) {
        return text == null ? "" : text;
    }
}
