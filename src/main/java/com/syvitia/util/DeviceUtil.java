package com.syvitia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** True when one of this app's processes runs with foreground importance. */
    public static boolean isAppInForeground(Context context) {
        return processImportance(context) == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** True when a process of this app is running at all. */
    public static boolean isAPPRun(Context context) {
        return processImportance(context) != 0;
    }

    private static int processImportance(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName != null && process.processName.startsWith(context.getPackageName())) {
                    return process.importance;
                }
            }
        }
        return 0;
    }

    /** Epoch milliseconds (as text) to "yyyy-MM-dd HH:mm:ss" in UTC. */
    public static String timestampToUTC(String millis) {
        return format(new Date(Long.parseLong(millis)), TimeZone.getTimeZone("UTC"));
    }

    /** A "yyyy-MM-dd HH:mm:ss" UTC time to the same form in the device's time zone; "" if unreadable. */
    public static String UTCTimeToLocal(String utc) {
        SimpleDateFormat parser = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format(parser.parse(utc), TimeZone.getDefault());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String format(Date date, TimeZone zone) {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }

    /**
     * The Google advertising id from Play services when the device has them; "" otherwise. Called
     * off the main thread, since Play services answer blocking. Reached by name so that the SDK
     * needs no Play services library to build.
     */
    public static String getAdvertisingId(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception | LinkageError e) {
            LogUtils.i(TAG, "no advertising id: " + e);
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
