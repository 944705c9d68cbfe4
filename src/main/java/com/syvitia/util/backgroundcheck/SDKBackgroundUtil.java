/*
 * Decides whether the app is in the foreground, using a task check below Android 5.0 and an
 * activity count from SDKActivityStatistics on newer versions.
 */
package com.syvitia.util.backgroundcheck;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.PermissionsChecker;

public class SDKBackgroundUtil {
    private static final String TAG = "DRARIZOBackgroundUtil";

    /**
     * Below Lollipop, GET_TASKS is required, and its absence throws a RuntimeException. On newer
     * versions a count above zero means foreground, so a count of 0 returns false.
     */
    public static boolean isDRARIZOAppInForeground(Context context) {
        boolean isForground = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "DeviceUtil.isAppInForeground");
            boolean isPermission = !PermissionsChecker.lacksPermissions(context, Manifest.permission.GET_TASKS);
            if (!isPermission) {
                throw new RuntimeException("need permission GET_TASKS");
            }
            Log.i(TAG, "Get permission GET_TASKS");
            isForground = DeviceUtil.isAppInForeground(context);
        } else {
            int count =  SDKActivityStatistics.sharedInstance().getCount();
            Log.i(TAG, "DRARIZOActivityStatistics getCount:" + count);
            isForground = count > 0;
        }
        return isForground;
    }
}
