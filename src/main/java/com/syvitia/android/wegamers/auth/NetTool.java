package com.syvitia.android.wegamers.auth;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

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

    /** An attribute of Layout in the game's assets/config.xml; null when it has none. A file that can't be read throws. */
    public static String getConfigXml(Context context, String name) {
        try (InputStream in = context.getAssets().open("config.xml")) {
            Node attr = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("Layout").item(0).getAttributes().getNamedItem(name);
            return attr == null ? null : attr.getNodeValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
