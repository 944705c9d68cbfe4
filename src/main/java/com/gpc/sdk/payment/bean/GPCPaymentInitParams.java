package com.gpc.sdk.payment.bean;

import java.util.HashMap;
import java.util.Map;

/** The settings a store's billing starts with (name to value); no store of this build reads them. */
public class GPCPaymentInitParams {
    private final Map<String, String> params = new HashMap<>();

    public void putParam(String name, String value) {
        params.put(name, value);
    }
}
