/*
 * Posts a URL-encoded form over HttpURLConnection and returns the body only for HTTP 200. Any
 * other status, and any exception, gives null, so callers see a single failure value.
 */
package com.syvitia.billing.v3.util;

import com.syvitia.util.FileHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Plain HTTP for the billing callback. */
public class NetTool {

    /** POSTs params as a URL-encoded form (null values left out); the reply body, or null on any failure. */
    public static String httpPost(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // Keys are appended as they are and values are UTF-8 URL-encoded, in the map's
                    // iteration order, with '&' before every pair but the first. In that order,
                    // {a=x y, b=null, c=1} gives a=x+y&c=1.
                    form.append(form.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 15 seconds. The timeout is thrown, caught
            // below and returned as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? FileHelper.readStream(connection.getInputStream()) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Disconnects on every path, including failures, once a connection has been
                // opened.
                connection.disconnect();
            }
        }
    }
}
