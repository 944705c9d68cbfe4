/*
 * Stand-in for the Purchase class of the in-app billing helper that BillingManager drives (a copy of
 * Google's sample helper): the same purchase as the TrivialDrive one, so it extends that stand-in and
 * adds the field BillingManager reads.
 */
package com.syvitia.billing.v3;

import org.json.JSONException;

public class Purchase extends com.android.trivialdrives.util.Purchase {
    String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        mSku = getSku();
    }
}
