/*
 * Stand-in for the publisher's statistics library (com.syvitia.libstatistics, shipped obfuscated):
 * after init, each event's report line is POSTed as text to the report address given to init, on a
 * worker thread; the event hears success or failed. Before init, events fail at once.
 */
package com.syvitia.libstatistics;

import android.content.Context;

import com.syvitia.libstatistics.c.a;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendCodeCallback {
    private static final SendCodeCallback INSTANCE = new SendCodeCallback();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private Context mContext;
    private String mUrl;
    private String mLang;
    private String mPlatform;
    private String mUin = "";

    public static SendCodeCallback getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String url, String lang, String platform) {
        mContext = context.getApplicationContext();
        mUrl = url;
        mLang = lang;
        mPlatform = platform;
    }

    public void setUin(String uin) {
        mUin = uin;
    }

    public void sendEvent(final a event) {
        final Context ctx = mContext;
        if (ctx == null) {
            event.failed(null, "not initialised");
            return;
        }
        new Thread(() -> {
            try {
                int version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                String line = event.report(ctx, "version=" + version + ";uin=" + mUin + ";lang=" + mLang
                        + ";platform=" + mPlatform + ";");
                if (line == null) {
                    return;
                }
                Request request = new Request.Builder().url(mUrl)
                        .post(RequestBody.create(line, MediaType.get("text/plain; charset=utf-8"))).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    event.sent(ctx, response.isSuccessful() ? null : "HTTP " + response.code());
                }
            } catch (Exception e) {
                event.sent(ctx, String.valueOf(e));
            }
        }, "statistics").start();
    }
}
