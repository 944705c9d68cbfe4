package com.syvitia.sdk.instagram.utils;

import com.syvitia.util.FileHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a JSON object from a URL; call it off the main thread. */
public class IGGInstagramJSONParser {
    private static final int TIMEOUT = 15000;

    /** The body of a GET of url as JSON; throws when the status is not 2xx or the body no object. */
    public JSONObject getJSONFromUrlByGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return new JSONObject(FileHelper.readStream(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }
}
