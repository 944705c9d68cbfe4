/*
 * Records when an ad last loaded, stored in preferences as epoch seconds, and reports whether that
 * load is less than an hour old; init must supply the activity first.
 */
package com.welroVan;

import android.app.Activity;

import com.syvitia.android.wegamers.auth.PreferencesUtils;

import java.util.Date;

public class AdsOnEffective {
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void saveOnAdsLoadSuccessTime(int adScene, boolean isSmart) {
        Date d = new Date();
        long timestamp = d.getTime() / 1000;
        // In smart mode all scenes share the key "EffectiveAdsTime"; otherwise the scene number is
        // appended, so scene 3 uses "EffectiveAdsTime3".
        PreferencesUtils.putString(mActivity, "EffectiveAdsTime" + (isSmart ? "" : adScene), String.valueOf(timestamp));
    }

    public static boolean onEffectiveAdsTime(int adScene, boolean isSmart) {
        String onAdsLoadedTimeStampStr = PreferencesUtils.getString(mActivity, "EffectiveAdsTime" + (isSmart ? "" : adScene));
        Date d = new Date();
        long currentTimeStamp = d.getTime() / 1000;
        // If the saved time is 1000 and now is 4000, then 3000 < 3600 and the result is true; with
        // nothing saved the baseline is 0, so the result is false.
        return (currentTimeStamp - (onAdsLoadedTimeStampStr.isEmpty() ? 0 : Integer.parseInt(onAdsLoadedTimeStampStr)) < 60 * 60);
    }
}
