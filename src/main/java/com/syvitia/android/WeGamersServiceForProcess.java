/*
 * Starts WeGamersServiceForProcess with an action and, through ServiceCompat.startService, binds
 * the given connection to it once. One form also carries the SDK params in the intent.
 */
package com.syvitia.android;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;

/**
 * WeGamersService in a process of its own (":ForProcess" in the manifest), used where
 * WeGamersUtil.isTryWeGamersProcess() holds, beside BrowserWebActivityForProcess.
 */
public class WeGamersServiceForProcess extends WeGamersService {

    public static void start(Context context, ServiceCompat.IntentServiceConnection conn, WeGamersSDKParams params, String action) {
        Intent intent = new Intent(context, WeGamersServiceForProcess.class).setAction(action);
        // The params travel in the intent as a single Gson JSON string under EXTRA_PARAMS_JSON.
        intent.putExtra(EXTRA_PARAMS_JSON, new Gson().toJson(params));
        startService(context, conn, intent);
    }

    /**
     * No params extra is added here, so the intent carries only the action.
     */
    public static void start(Context context, ServiceCompat.IntentServiceConnection conn, String action) {
        startService(context, conn, new Intent(context, WeGamersServiceForProcess.class).setAction(action));
    }
}
