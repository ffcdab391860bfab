package com.brirator.core.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {

    /**
     * Base64 (standard alphabet, no line breaks) of the UTF-8 bytes of s.
     */
    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
