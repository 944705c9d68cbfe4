/*
 * Holds a URL path and a list of host prefixes for the CGI channel and joins them into candidate
 * URLs. When no prefixes are configured, getPrefixes falls back to a built-in list of four hosts.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * cgi渠道的地址拼接的规则
 */

public class IGGCGIServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "CGIURLBuilder";

    private static final String[] DEFAULT_PREFIXES = new String[]{
            "https://cgi.gateway.example",
            "http://cgi.gateway.example",
            "https://standby-cgi.gateway.example",
            "http://standby-cgi.gateway.example"
    };
    private String path;
    private List<String> prefixes;

    @Override
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath(){
        return path;
    }

    /**
     * Returns a new list on each call, so callers may modify it. For example, with prefixes null
     * or empty, the result is the four DEFAULT_PREFIXES in their declared order.
     */
    @Override
    public List<String> getPrefixes() {
        List<String> list = new ArrayList<>();
        if(prefixes != null && prefixes.size() > 0){
            list.addAll(prefixes);
        }
        if(list.size() == 0){
            IGGBusinessFlowLogger.logw("CGI_PREFIXES", "Use Default Prefixes.");
            Collections.addAll(list, DEFAULT_PREFIXES);
        }
        return list;
    }

    @Override
    public List<String> build() {
        List<String> list = new ArrayList<>();
        if(prefixes != null && prefixes.size() > 0){
            for (String prefix : prefixes){
                list.add(prefix+path);
            }
        }
        if(list.size() > 0){
            Log.i(TAG, "url size:" + list.size());
            for (String url : list){
                Log.i(TAG, "url:" + url);
            }
        }
        return list;
    }

    /**
     * Records the chosen prefix through the shared manager under IGGRuleType.UMS.
     */
    @Override
    public void setPickPrefix(Context context, String prefix) {
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.UMS, prefix);
    }
}
