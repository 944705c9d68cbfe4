/*
 * Serializable parameter holder that travels through an Intent to IGGPassportWebViewActivity. The
 * scenario, audit flag and header colour are fixed at construction. The user agent and request
 * headers are built fresh on each call from shared SDK state.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.text.TextUtils;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.IGGServiceCallDefaultCommonHeadsBuilder;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 默认的参数代理类
 */
public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {
    private int scenario;
    private boolean isForAudting;
    private int headerBackground;

    /**
     * Leaves scenario at 0, which equals IGGPassportScenarioBinding's number, the audit flag false
     * and the colour 0, which is fully transparent in ARGB.
     */
    public IGGPassportParamsDefaultProxy(){}

    public IGGPassportParamsDefaultProxy(int scenario, boolean isForAudting, int headerBackground){
        this.scenario = scenario;
        this.isForAudting = isForAudting;
        this.headerBackground = headerBackground;
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean isForAuditing() {
        return isForAudting;
    }

    @Override
    public String getUserAgent() {
        return new IGGUserAgentGenerator().generate();
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String url) {
        String gameId = DRARIZO.sharedInstance().getGameId();
        String gameIdHash = new MD5().getMD5ofStr(gameId);
        // Skips lower-casing when the hash is null or empty, so toLowerCase is never called on
        // null.
        if (!TextUtils.isEmpty(gameIdHash)) {
            gameIdHash = gameIdHash.toLowerCase(Locale.US);
        }

        IGGServiceCallCommonHeadsBuilder headBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(DRARIZO.sharedInstance().getGameId(),
                gameIdHash, "2.5");
        Map<String, String> map = headBuilder.build(url.replace(IGGURLHelper.getIGGPassportHost(), ""), new HashMap<String, String>());
        map.putAll(DRARIZO.sharedInstance().getCommonWebViewRequestHeaders());
        // Returns a new map, so the caller can lower-case or change keys without touching the
        // builder's map.
        return new HashMap<String, String>(map);
    }
}
