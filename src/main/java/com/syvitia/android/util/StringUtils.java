/*
 * Static helpers that validate user input with regular expressions, format dates and numbers in
 * Locale.US, and produce Base64 and HMAC-SHA1 strings. Each validator compiles its pattern on
 * every call and uses matches(), so the whole string must fit. hmacSHA1Encrypt passes its MAC
 * output through base64Encode, which maps 6-bit values through legalChars.
 */
package com.syvitia.android.util;

import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串工具类
 *
 */
public class StringUtils {
    public static String ENCODING = "utf-8";
    private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                                .toCharArray();

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String getUnixTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 验证是否中国大陆的手机号码
     *
     * @param phoneNumber 手机号码
     * @return boolean
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Eleven digits in all, the first being 1; a ten-digit number or one with a leading +86
        // fails.
        String pattern = "1[0-9]{10}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static boolean isPassword(String password) {
        // Only 6 to 12 ASCII letters and digits; any symbol or space makes it fail.
        String pattern = "[A-Za-z0-9]{6,12}";
        Pattern pwd = Pattern.compile(pattern);
        Matcher matcher = pwd.matcher(password);
        return matcher.matches();
    }

    public static boolean isEmail(String email) {
        // Surrounding whitespace is accepted, and the domain must end in a dot followed by letters
        // only.
        String pattern = "^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isNickName(String nickName) {
        String pattern = "[\\u4e00-\\u9fa5 a-zA-Z0-9]{1,10}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(nickName);
        return m.matches();
    }

    public static boolean isLiveEmoji(String emoji) {
        // Matches a colon-delimited token with no inner colon, such as ":smile:"; "::" also
        // matches because the middle may be empty.
        String pattern = ":[^:]*:";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(emoji);
        return m.matches();
    }

    /**
     * 获取SSID，如果SSID是以""包围起来的，则剪切掉
     */
    public static String getSSID(String ssid) {
        // The length check leaves a string of exactly two quotes unchanged, while a quoted home
        // becomes home.
        if (ssid.length() > 2 && ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1, ssid.length()).equals("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String hmacSHA1Encrypt(String encryptKey, String encryptText) throws Exception {
        byte[] byteKey = encryptKey.getBytes(ENCODING);
        SecretKeySpec key = new SecretKeySpec(byteKey, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        byte[] byteEncrypt = encryptText.getBytes(ENCODING);

        // A SHA-1 MAC is 20 bytes, so the result is 28 characters, well short of the 60 after
        // which base64Encode inserts a space.
        return new String(base64Encode(mac.doFinal(byteEncrypt)).getBytes(ENCODING));
    }

    /**
     * 将字节数组编码为Base64字符串，每15组字符后插入一个空格
     */
    public static String base64Encode(byte s[]) {
        // Full 3-byte groups are read while at least three bytes remain, and each 24-bit value is
        // split into four 6-bit indexes.
        int length = s.length;
        StringBuilder builder = new StringBuilder((s.length * 3) / 2);
        int remaining = length - 3;
        int pos = 0;
        int groups = 0;
        while (pos <= remaining) {
            int bits = ((s[pos] & 0xff) << 16) | ((s[pos + 1] & 0xff) << 8) | (s[pos + 2] & 0xff);
            builder.append(legalChars[(bits >> 18) & 0x3f]);
            builder.append(legalChars[(bits >> 12) & 0x3f]);
            builder.append(legalChars[(bits >> 6) & 0x3f]);
            builder.append(legalChars[bits & 0x3f]);
            pos += 3;
            // groups counts 4-char groups; after every 15th group (60 chars) a space is added, so
            // an input of 45 bytes ends with a trailing space.
            if (groups++ >= 14) {
                groups = 0;
                builder.append(" ");
            }
        }

        // Leftover bytes are zero-padded; for 20 bytes the loop stops at pos 18, so two bytes
        // remain and the output ends with three characters and one "=".
        if (pos == length - 2) {
            int bits = ((s[pos] & 0xff) << 16) | ((s[pos + 1] & 0xff) << 8);
            builder.append(legalChars[(bits >> 18) & 0x3f]);
            builder.append(legalChars[(bits >> 12) & 0x3f]);
            builder.append(legalChars[(bits >> 6) & 0x3f]);
            builder.append("=");
        } else if (pos == length - 1) {
            int bits = ((s[pos] & 0xff) << 16);
            builder.append(legalChars[(bits >> 18) & 0x3f]);
            builder.append(legalChars[(bits >> 12) & 0x3f]);
            builder.append("==");
        }
        return builder.toString();
    }

    public static String md5(String str) {
        return WeGamersUtil.getMD5OfString(str);
    }

    public static String md5(byte[] info) {
        return WeGamersUtil.getMD5OfBytes(info);
    }

    public static String md5(ByteBuffer byteBuffer) {
        // array() returns the whole backing array, ignoring position and limit; a buffer without
        // an accessible array throws.
        return WeGamersUtil.getMD5OfBytes(byteBuffer.array());
    }

    //long 2 String
    public static String GetStringFromLong(long time,String formart){
        // time is milliseconds since the epoch, rendered in the device's default time zone.
        SimpleDateFormat sdf=new SimpleDateFormat(formart, Locale.US);
        return sdf.format(new Date(time));
    }

    //获取前后时间
    public static String getDateFrontOrOfter(String formart,int day){
        SimpleDateFormat sdf = new SimpleDateFormat(formart, Locale.US); //输出格式
        Calendar calendar = Calendar.getInstance();
        // A negative day moves backward, so -1 gives yesterday's date.
        calendar.add(Calendar.DAY_OF_MONTH,day);
        return sdf.format(calendar.getTime());
    }

    //时间格式转换
    public static String changeTimeFormat(String time,String fFormart,String tFormart){
        SimpleDateFormat fSdf = new SimpleDateFormat(fFormart, Locale.US); //输入格式
        SimpleDateFormat tSdf = new SimpleDateFormat(tFormart, Locale.US); //输出格式
        String strDate = null;
        try {
            // On a ParseException the stack trace is printed and null is returned.
            Date date = fSdf.parse(time);
            strDate = tSdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate ;
    }

    //未实现，始终返回null
    public static String getWeekofDay(String strDate,String formart){
        String week = null;
        return week;
    }

    public static String getNumberFormat(double d) {
        return getNumberFormat(d, false);
    }

    public static String getNumberFormat(double d, boolean showDecimal) {
        String result;
        // The int cast tests for a whole number: 1234.0 gives "1,234" and 1234.5 gives "1,234.50",
        // while 3e9 is beyond int range and gives "3,000,000,000.00".
        if ((int) d == d && !showDecimal) {
            NumberFormat nFormat = NumberFormat.getIntegerInstance(Locale.US);
            result = nFormat.format(d);
        } else {
            NumberFormat nFormat = NumberFormat.getInstance(Locale.US);
            nFormat.setMaximumFractionDigits(2);
            nFormat.setMinimumFractionDigits(2);
            result = nFormat.format(d);
        }
        return result;
    }
}
