package com;

import com.gpc.sdk.GPCGameDelegate;
import com.syvitia.android.wegamers.auth.NetTool;

/**
 * The game's keys for the SDK, from its assets/config.xml: SecretKey signs the SDK's requests,
 * BaseKey is the store's public key. SecretKey there is the publisher-server stand-in's key; BaseKey is not
 * in the tree and stays empty.
 */
public class GameDelegate implements GPCGameDelegate {
    @Override
    public String getSecretKey() {
        return NetTool.getConfigXml(InvokeHelper.GameInstance, "SecretKey");
    }

    @Override
    public String getPaymentKey() {
        return NetTool.getConfigXml(InvokeHelper.GameInstance, "BaseKey");
    }
}
