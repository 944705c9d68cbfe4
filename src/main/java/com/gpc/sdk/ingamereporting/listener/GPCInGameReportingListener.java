package com.gpc.sdk.ingamereporting.listener;

import com.syvitia.sdk.error.IGGException;

public interface GPCInGameReportingListener {
    /** error's base code is the service's: 9 when the player already reported this one. */
    void onFinish(IGGException error);
}
