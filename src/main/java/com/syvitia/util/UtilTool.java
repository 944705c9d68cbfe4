package com.syvitia.util;

import android.net.Uri;

public class UtilTool {

    /** The host name of a URL, e.g. "pay.example" for "http://pay.example/a/b.php?x=1"; "" if none. */
    public static String getDns(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
