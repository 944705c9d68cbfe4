package com.syvitia.android.wegamers.auth;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5 padding) under a key made of the first 8 bytes of a passphrase. */
public class DesUtils {
    private final Cipher mEncrypt;

    public DesUtils(String key) throws Exception {
        mEncrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");
        mEncrypt.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
    }

    /** The UTF-8 bytes of text encrypted, as lower-case hex (safe in a URI path). */
    public String encrypt(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : mEncrypt.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
