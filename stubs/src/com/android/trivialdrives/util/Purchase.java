/*
 * Stand-in for the Purchase class of Google's in-app billing sample helper (TrivialDrive): a purchase
 * as Play reports it, read from its purchase data JSON. Only the members the code calls.
 */
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
