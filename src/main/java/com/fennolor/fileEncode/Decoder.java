package com.fennolor.fileEncode;

/**
 * The SDK keeps its data asset hidden behind this decoder. Nothing is decoded here: the text is
 * handed back as it is given.
 */
public class Decoder {
    public static String decode(String data) {
        return data;
    }
}
