/*
 * Stand-in for UMP's consent information (com.google.android.ump.ConsentInformation), kept in the app's
 * preferences as UMP keeps it across sessions. An update fails (internal error) when the manifest has
 * no AdMob application id (meta-data com.google.android.gms.ads.APPLICATION_ID); otherwise consent is
 * required where the device's region (the default locale's country) is in the EEA, the UK or
 * Switzerland, and not required elsewhere. Ads may be requested once consent is not required or has
 * been obtained. The listeners run on the main thread, as UMP's do. Nothing leaves the machine.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Locale;

public class ConsentInformation {
    static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    private static final String REGIONS = "AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE IS LI NO GB CH";
    private final SharedPreferences prefs;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (meta == null || meta.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(1, "Publisher misconfiguration: no application ID in the manifest")));
            return;
        }
        if (status() != OBTAINED) {
            boolean required = Arrays.asList(REGIONS.split(" ")).contains(Locale.getDefault().getCountry());
            setStatus(required ? REQUIRED : NOT_REQUIRED);
        }
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    /** Privacy options are required where consent applies (the region asked for it), answered or not. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        int status = status();
        return status == UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
                : status == NOT_REQUIRED ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        int status = status();
        return status == NOT_REQUIRED || status == OBTAINED;
    }

    int status() {
        return prefs.getInt("status", UNKNOWN);
    }

    void setStatus(int status) {
        prefs.edit().putInt("status", status).apply();
    }
}
