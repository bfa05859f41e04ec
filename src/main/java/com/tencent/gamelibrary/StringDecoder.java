/*
 * decode returns its argument as is, null included, so callers get the same string back.
 */
package com.tencent.gamelibrary;

/**
 * RemoteFetcher keeps its strings hidden behind this decoder. Nothing is decoded here: the text is
 * handed back as it is given.
 */
public class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
