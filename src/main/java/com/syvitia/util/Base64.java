package com.syvitia.util;

public class Base64 {

    /** Decodes standard Base64 text; line breaks and other whitespace are skipped. */
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
