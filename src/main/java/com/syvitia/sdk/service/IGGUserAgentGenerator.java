package com.syvitia.sdk.service;

import android.content.Context;
import android.os.Build;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.util.DeviceUtil;

/** The User-Agent the SDK sends to its own services: SDK, Android release, device, app and version. */
public class IGGUserAgentGenerator {

    public String generate() {
        Context context = DRARIZO.sharedInstance().getApplication();
        String app = context == null ? "" : " " + context.getPackageName() + "/" + DeviceUtil.getAppVersionCode(context);
        return "DRARIZO-SDK (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")" + app;
    }
}
