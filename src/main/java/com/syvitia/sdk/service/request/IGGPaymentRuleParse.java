/*
 * Reads the payment ("pms_rr") section of a rule JSON into an IGGServerListModel holding a prefix
 * list, a rule mode and an update timestamp. It returns null when that section is absent.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付请求解析
 */
public class IGGPaymentRuleParse implements IGGRuleParse {

    private static final String TAG = "IGGPaymentRuleParse";

    private static final String RULE_CONFIG_NAME = "payment_rule_config";

    @Override
    public IGGServerListModel parse(JSONObject jsonObject) {
        // Stays null when the key is missing. Once the model is created inside the try, a later
        // parse error still returns the partly filled model, because the exception is only
        // printed.
        IGGServerListModel model = null;
        // A null jsonObject throws NullPointerException here, since this call is outside the try
        // block.
        if(jsonObject.has("pms_rr")){
            //存在 pms_rr
            Log.i(TAG, "pms_rr");
            try {
                model = new IGGServerListModel(RULE_CONFIG_NAME);
                JSONObject pmsRRObject = jsonObject.getJSONObject("pms_rr");
                JSONArray prefixArray = null;
                if(pmsRRObject.has("prefixes")){
                    prefixArray = pmsRRObject.getJSONArray("prefixes");
                }
                // Prefixes keep their array order, and a missing "prefixes" key yields an empty
                // list rather than null.
                List<String> perfixList = new ArrayList<>();
                if(prefixArray != null){
                    int length = prefixArray.length();
                    if(length > 0){
                        for (int i = 0; i < length; i++){
                            perfixList.add(prefixArray.getString(i));
                        }
                    }
                }
                model.setSal(perfixList);
                String mode = null;
                if(pmsRRObject.has("mode")){
                    mode = pmsRRObject.getString("mode");
                }
                // Only "general" and "pick-over" set a mode; any other text leaves the model's
                // mode untouched.
                if(!TextUtils.isEmpty(mode)){
                    if ("general".equals(mode)){
                        model.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }
                    if("pick-over".equals(mode)){
                        model.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }
                String updatedAt = null;
                if(pmsRRObject.has("updated_at")){
                    updatedAt = pmsRRObject.getString("updated_at");
                }
                // The timestamp is stored only when mode is non-empty, so an updated_at given
                // without a mode is read but not kept.
                if(!TextUtils.isEmpty(mode)){
                    model.setUpdatedAt(updatedAt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.i(TAG, "pms_rr-rule:" + model);
        return model;
    }
}
