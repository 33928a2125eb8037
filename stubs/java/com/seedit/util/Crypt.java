/*
 * Stand-in for the maker's com.seedit.util.Crypt, not the real library (which is not available).
 * encode: the UTF-8 bytes of the text in URL-safe Base64 (RFC 4648 section 5, alphabet with '-'
 * and '_'), with '=' padding and no line breaks; decode reverses it. The stub server checks the
 * request signature with the same rule.
 */
package com.seedit.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Crypt {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
    }

    /**
     * @throws IllegalArgumentException when the text is not URL-safe Base64
     */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, FLAGS), UTF_8);
    }
}
