/*
 * Computes the MD5 digest of a string through the platform MessageDigest and formats it as hex.
 * Each byte is masked with 0xff before formatting, so a negative byte prints as two digits instead
 * of being sign-extended.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 digest of the UTF-8 bytes of s, as 32 upper-case hex digits. */
    public String getMD5ofStr(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
