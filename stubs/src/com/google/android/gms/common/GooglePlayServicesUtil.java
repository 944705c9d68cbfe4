/*
 * Stand-in for Google Play services' availability check (com.google.android.gms.common): the device
 * here has working Play services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
