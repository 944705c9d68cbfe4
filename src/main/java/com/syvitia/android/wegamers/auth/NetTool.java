package com.syvitia.android.wegamers.auth;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetTool {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** GETs the url and gives the body; an HTTP error status throws. */
    public static String executeHttpGet(String url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
