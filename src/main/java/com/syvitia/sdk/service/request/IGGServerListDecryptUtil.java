/*
 * Decrypts a server list string into plain text. decrypt first turns the input into bytes, two
 * characters per byte, using hexToBytes, combineHexChars and hexDigitValue. It then reads a Base64
 * public key from the low bits of an asset image (extractKeyFromImage), parses it, and runs
 * RSA/PKCS1 decryption over modulus-sized blocks. The row and column fields are a pixel cursor
 * shared by advanceCursor and extractKeyFromImage. They are reset at the start of each extraction,
 * so concurrent calls on one instance would share it.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.syvitia.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Decrypts a server list. The input is a base-62 pair string, and the RSA public key is read from
 * the low bits of pixels in the drarizo_icon.png asset.
 */
public class IGGServerListDecryptUtil {

    private static final String TAG = "ServerListDecrypt";

    /**
     * Pixel cursor, moved in row-major order by advanceCursor. It is only meaningful during
     * extractKeyFromImage.
     */
    private int row, column;

    /**
     * Returns "" if an exception escapes, and null if the key could not be parsed (rsaDecrypt
     * returns null then). Otherwise it returns the decrypted text.
     */
    public String decrypt(Context context, String encodeString) {
        String plainString = "";
        try {

            byte[] encryptedBytes = hexToBytes(encodeString);
            String pKey = extractKeyFromImage(context);

            RSAPublicKey publicKey = parseRsaPublicKey(pKey);
            plainString = rsaDecrypt(encryptedBytes, publicKey);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return plainString;
    }

    //helper for reading image pixels
    private void advanceCursor(int width) {
        column++;
        if (column == width) {
            column = 0;
            row++;
        }
    }

    private String extractKeyFromImage(Context context) {
        column = 0;
        row = 0;
        String key = "";
        try {
            InputStream ims = context.getAssets().open("drarizo_icon.png");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Bitmap image = BitmapFactory.decodeStream(ims);
            // A mutable ARGB_8888 copy is made, and all pixel reads below use it.
            Bitmap immutableBpm = image.copy(Bitmap.Config.ARGB_8888, true);

            // read the first 64 bits holding the number of bytes that follow
            int next_color = 0;
            long numBytes = 0;
            // Length header: 64 bits taken three per pixel from red, blue and green, most
            // significant bit first. The cursor moves only after green, so bit 63 lands on the red
            // of pixel 21 (0-based).
            for (int i = 0; i < 64; i++) {
                if (i % 3 == 0) {
                    next_color = Color.red(immutableBpm.getPixel(column, row)) & 1;
                    if (next_color == 1) {
                        numBytes |= (long) (1 << (63 - i));
                    }
                } else if (i % 3 == 1) {
                    next_color = Color.blue(immutableBpm.getPixel(column, row)) & 1;
                    if (next_color == 1) {
                        numBytes |= (long) (1 << (63 - i));
                    }
                } else {
                    next_color = Color.green(immutableBpm.getPixel(column, row)) & 1;
                    if (next_color == 1) {
                        numBytes |= (long) (1 << (63 - i));
                    }
                    advanceCursor(immutableBpm.getWidth());
                }
            }
            Log.v(TAG, "numBytes:" + numBytes);
            Log.v(TAG, "got number of bytes from overhead");
            // Skips the rest of the pixel holding the last header bit, so the payload starts on a
            // fresh pixel.
            advanceCursor(immutableBpm.getWidth());

            // read in `numBytes` bytes onto `outputStream`
            int i = 0;
            for (int decodedByte = 0; decodedByte < numBytes; decodedByte++) {
                int bite = 0;
                // Bits are filled from bit 7 down to bit 0, most significant first.
                for (int bitPos = 7; bitPos >= 0; bitPos--, i++) {
                    if (i % 3 == 0) {
                        next_color = Color.red(immutableBpm.getPixel(column, row)) & 1;
                        if (next_color == 1) {
                            bite |= 1 << bitPos;
                        }
                    } else if (i % 3 == 1) {
                        next_color = Color.blue(immutableBpm.getPixel(column, row)) & 1;
                        if (next_color == 1) {
                            bite |= 1 << bitPos;
                        }
                    } else {
                        next_color = Color.green(immutableBpm.getPixel(column, row)) & 1;
                        if (next_color == 1) {
                            bite |= 1 << bitPos;
                        }
                        advanceCursor(immutableBpm.getWidth());
                    }
                }
                outputStream.write(bite);
            }
            Log.v(TAG, "RSAPKey:" + outputStream.toString());
            // The bytes are read as text in the platform default charset. The result is expected
            // to be Base64 for parseRsaPublicKey.
            key = outputStream.toString();
        } catch (Exception ex) {
            // On any failure the key stays "", and the later parse then yields a null key.
            Log.e(TAG, "exception", ex);
        }
        return key;
    }

    /**
     * One byte per two-character pair. An odd trailing character is ignored, e.g. five characters
     * give two bytes.
     */
    private byte[] hexToBytes(String hexString) {
        byte[] ba = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            ba[i] = combineHexChars(hexString.charAt(2 * i), hexString.charAt(2 * i + 1));
        }
        return ba;
    }

    // each pair of characters is a two-digit base-62 number
    private byte combineHexChars(char big, char small) {
        // Computes 62 × big + small, wrapped to a byte. For example, "1a" gives 62 + 10 = 72, and
        // "25" gives 129, which wraps to -127 (0x81).
        byte shiftedBig = (byte) (62 * hexDigitValue(big));
        byte shiftedSmall = (byte) (hexDigitValue(small));
        return (byte) (shiftedBig + shiftedSmall);
    }

    // digits 0-9, then a-z as 10-35, then A-Z as 36-61
    private int hexDigitValue(char hexDigit) {
        int value = 0;
        if (hexDigit >= '0' && hexDigit <= '9') {
            value = hexDigit - '0';
        } else if (hexDigit >= 'a' && hexDigit <= 'z') {
            value = 10 + hexDigit - 'a';
        } else if (hexDigit >= 'A' && hexDigit <= 'Z') {
            value = 36 + hexDigit - 'A';
        }

        return value;
    }

    /**
     * Expects Base64 of a DER X.509 public key. Any decoding or parsing failure returns null.
     */
    private RSAPublicKey parseRsaPublicKey(String pKey) {
        RSAPublicKey key = null;
        try {
            byte[] derBytes = Base64.decode(pKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(derBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            key = (RSAPublicKey) pubKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * The cipher is put in DECRYPT_MODE with the public key. The result is turned into a String
     * using the platform default charset.
     */
    private String rsaDecrypt(byte[] encryptedBytes, RSAPublicKey publicKey) throws Exception {
        if (publicKey == null)
            return null;

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] result = doFinalInBlocks(cipher, encryptedBytes, publicKey.getModulus().bitLength());
        return new String(result);
    }

    private static void dumpHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String obj = Integer.toHexString((int) bytes[i] & 0xff);
            // Pads single hex digits, so the byte 0x0a is written as "0A ".
            if (obj.length() == 1) {
                obj = "0" + obj;
            }
            builder.append(obj.toUpperCase() + " ");
        }
    }


    // this function will break `bytes` down into blocks that have a size of
    // `modulusBits`/8 and `cipher.doFinal` on each block
    // apperantly RSA encryption will produce blocks that have bit length of
    // `modulusBits`
    private byte[] doFinalInBlocks(Cipher cipher, byte[] bytes, int modulusBits) {
        // Block size is the modulus length in bytes, so a 2048-bit key gives 256. For example, 600
        // input bytes are processed as blocks of 256, 256 and 88, and each block's output is
        // appended in order.
        int base = modulusBits / 8;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            int i = 0;
            while (bytes.length > base * i) {
                byte[] block;
                if (bytes.length - base * i > base) {
                    block = cipher.doFinal(bytes, base * i, base);
                } else {
                    block = cipher.doFinal(bytes, base * i, bytes.length - base * i);
                }
                outputStream.write(block, 0, block.length);
                i++;
            }
        } catch (Exception e) {
            throw new RuntimeException("加解密阀值为[" + base + "]的数据时发生异常", e);
        }

        byte[] bytesResult = outputStream.toByteArray();

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                //just ignore this exception
            }
        }

        return bytesResult;
    }


}
