/*
 * Reversibly scrambles strings of lowercase hex digits. mix swaps adjacent characters, moves every
 * digit 4 places forward in the 16-digit table (-28 modulo 16), then XORs the bytes with a fixed
 * 32-byte mask built from four constant parts. demix runs the inverse steps in reverse order: XOR
 * undoes itself, +28 cancels -28 modulo 16, and the pair swap is its own inverse. Inputs longer
 * than 64 digits run past the mask and throw ArrayIndexOutOfBoundsException.
 */
package com.syvitia.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class SecretKeyHelper {
    private static final String TAG = "SecretKeyHelper";

    private static final String keyPartA = "f7fb9a081d87f2c";
    private static final String keyPartB = "eaf0832cfcb65c2ee";
    private static final String keyPartC = "f7fb9a081d87f2ceaf";
    private static final String keyPartD = "0832cfcb65c2ee";

    /**
     * Lowercase digit table; a character's position here is its value in rotateHexChars and
     * bytesToHexString.
     */
    private static ArrayList<String> hexDigitTable = new ArrayList<String>(16);

    static {
        hexDigitTable.add("0");
        hexDigitTable.add("1");
        hexDigitTable.add("2");
        hexDigitTable.add("3");
        hexDigitTable.add("4");
        hexDigitTable.add("5");
        hexDigitTable.add("6");
        hexDigitTable.add("7");
        hexDigitTable.add("8");
        hexDigitTable.add("9");
        hexDigitTable.add("a");
        hexDigitTable.add("b");
        hexDigitTable.add("c");
        hexDigitTable.add("d");
        hexDigitTable.add("e");
        hexDigitTable.add("f");
    }

    public String mix(String orignalString) {
        String temp1 = swapAdjacentChars(orignalString);
        String temp2 = rotateHexChars(temp1, -28);

        return xorMask(temp2);
    }

    public String demix(String mixedString) {
        String temp1 = xorMask(mixedString);
        String temp2 = rotateHexChars(temp1, 28);

        return swapAdjacentChars(temp2);
    }

    /**
     * Rebuilds the mask on every call by rotating each constant part by -28 before joining them.
     * The input is XORed byte by byte with the leading mask bytes and re-encoded as lowercase hex.
     * Null or empty input returns "", and odd-length input throws StringIndexOutOfBoundsException
     * in hexStringToBytes.
     */
    private String xorMask(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        String rotateKeyPartA = rotateHexChars(keyPartA, -28);
        String rotateKeyPartB = rotateHexChars(keyPartB, -28);
        String rotateKeyPartC = rotateHexChars(keyPartC, -28);
        String rotateKeyPartD = rotateHexChars(keyPartD, -28);
        String token = rotateKeyPartA + rotateKeyPartB + rotateKeyPartC + rotateKeyPartD;

        byte[] maskBytes = hexStringToBytes(token);
        byte[] inputBytes = hexStringToBytes(input);
        byte[] outputBytes = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            outputBytes[i] = (byte)(maskBytes[i] ^ inputBytes[i]);
        }
        return bytesToHexString(outputBytes);
    }

    /**
     * Both branches compute (index + key) modulo 16, and the negative branch adds 16 back because
     * Java's % keeps the sign of the left operand. With key -28, 'f' (15) gives -13, which becomes
     * 3, so 'f' maps to '3'; key 28 then maps '3' back, since 31 % 16 = 15.
     */
    private String rotateHexChars(String orignalString, int key) {
        if (TextUtils.isEmpty(orignalString)) {
            return "";
        }

        StringBuilder mixedStringBuilder = new StringBuilder("");
        for (int i = 0, c2I = orignalString.length(); i < c2I; i++) {
            String c = orignalString.substring(i, i + 1);
            // A character outside the table gets index -1, so 'A' with key -28 becomes -29 % 16 =
            // -13, then 3, and uppercase input does not round-trip.
            int index = hexDigitTable.indexOf(c);
            if (key >= 0) {
                int newIndex = (index + key) % hexDigitTable.size();
                mixedStringBuilder.append(hexDigitTable.get(newIndex));
            }
            else {
                int newIndex = (index + key) % hexDigitTable.size();
                newIndex = newIndex >= 0 ? newIndex : (newIndex + hexDigitTable.size());
                mixedStringBuilder.append(hexDigitTable.get(newIndex));
            }
        }

        return mixedStringBuilder.toString();
    }

    /**
     * Swaps characters pairwise and leaves an odd final character in place, so "abcde" becomes
     * "badce".
     */
    private String swapAdjacentChars(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }

        int strLength = inputString.length();
        if (strLength == 1) {
            return inputString;
        }

        // For odd lengths the last pair start moves back one so the loop never reads past the end;
        // length 5 gives 5-2-1 = 2, which covers indices 0-3.
        int lastNormalIndex = strLength - 2;
        if (strLength % 2 != 0) {
            lastNormalIndex -= 1;
        }

        StringBuilder mixedStringBuilder = new StringBuilder("");
        for (int i = 0; i <= lastNormalIndex; i += 2) {
            mixedStringBuilder.append(inputString.charAt(i + 1));
            mixedStringBuilder.append(inputString.charAt(i));
        }

        if (strLength % 2 != 0) {
            mixedStringBuilder.append(inputString.charAt(strLength - 1));
        }

        return mixedStringBuilder.toString();
    }

    private byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }

        return data;
    }

    private String bytesToHexString(byte[] data) {
        StringBuilder hexStringBuilder = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF keeps negative bytes in table range; byte -99 becomes 157 and is
            // written as "9d".
            int unsignedByte = data[i] & 0xFF;
            hexStringBuilder.append(hexDigitTable.get(unsignedByte >>> 4));
            hexStringBuilder.append(hexDigitTable.get(unsignedByte & 0x0F));
        }

        return hexStringBuilder.toString();
    }
}
