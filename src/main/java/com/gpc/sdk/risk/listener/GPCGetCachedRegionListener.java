package com.gpc.sdk.risk.listener;

import com.syvitia.sdk.error.IGGException;

public interface GPCGetCachedRegionListener {
    /** region: "EU" for the European Union, else a country code; "" when unknown. */
    void onComplete(IGGException exception, String region);
}
