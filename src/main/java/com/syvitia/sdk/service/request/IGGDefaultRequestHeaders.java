package com.syvitia.sdk.service.request;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DeviceInfo;

import java.util.HashMap;

/** The heads that tell the SDK's services which game and device a plain request comes from. */
public class IGGDefaultRequestHeaders implements IGGService.HeaderDelegate {

    @Override
    public HashMap<String, String> getHeader() {
        DRARIZO sdk = DRARIZO.sharedInstance();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("IGG-GameId", sdk.getGameId());
        heads.put("IGG-UDID", sdk.getDeviceRegisterId().toGuestDeviceId());
        heads.put("IGG-UIID", new DeviceInfo(sdk.getApplication()).getUIID());
        heads.putAll(sdk.getCommonApiRequestHeaders());
        return heads;
    }
}
