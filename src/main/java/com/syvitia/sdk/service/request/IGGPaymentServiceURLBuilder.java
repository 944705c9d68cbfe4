/*
 * Joins a payment-channel path onto each configured host prefix to produce candidate URLs. It also
 * records a picked prefix under the PMS rule type through the shared builder manager.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道的地址拼接的规则
 */

public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "PaymentURLBuilder";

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
     * Returns a fresh copy each call. Unlike the CGI builder, there is no default list, so with no
     * prefixes the result is empty.
     */
    @Override
    public List<String> getPrefixes() {
        List<String> list = new ArrayList<>();
        if(prefixes != null && prefixes.size() > 0){
            list.addAll(prefixes);
        }
        return list;
    }

    /**
     * Yields one URL per prefix in list order, so two prefixes give two URLs. With no prefixes it
     * returns an empty list and logs nothing.
     */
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

    @Override
    public void setPickPrefix(Context context, String prefix) {
        // Stored under IGGRuleType.PMS, kept apart from the UMS entry that the CGI builder writes.
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.PMS, prefix);
    }
}
