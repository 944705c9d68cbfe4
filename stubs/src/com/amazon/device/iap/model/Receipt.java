/*
 * Stand-in for Amazon In-App Purchasing's Receipt (the members the code calls). The stand-in store
 * takes no payment, so it makes no receipt.
 */
package com.amazon.device.iap.model;

import org.json.JSONObject;

public abstract class Receipt {
    public abstract boolean isCanceled();

    public abstract String getReceiptId();

    public abstract String getSku();

    public abstract ProductType getProductType();

    public abstract JSONObject toJSON();
}
