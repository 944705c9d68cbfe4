package com.syvitia.sdk.payment;

import android.content.Context;

import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;

/**
 * The heads that tell the payment service which game and device a request comes from (the device
 * is what its device purchase limit counts): the SDK's default request heads.
 */
public class IGGDeviceInfoHeaderDelegate extends IGGDefaultRequestHeaders {

    public IGGDeviceInfoHeaderDelegate(Context context) {
    }
}
