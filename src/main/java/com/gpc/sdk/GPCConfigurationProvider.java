package com.gpc.sdk;

import android.app.Activity;
import android.app.Application;

/** The game's settings for the SDK: its game id and what its delegate gives. */
public class GPCConfigurationProvider {
    private final String gameId;
    private final GPCGameDelegate delegate;
    private boolean processRepaymentPurchaseEnable;

    public GPCConfigurationProvider(Application application, Activity activity, String gameId, GPCGameDelegate delegate) {
        this.gameId = gameId;
        this.delegate = delegate;
    }

    /** Whether purchases the publisher repays are processed in this game. */
    public void setProcessRepaymentPurchaseEnable(boolean enable) {
        processRepaymentPurchaseEnable = enable;
    }

    public String getGameId() {
        return gameId;
    }

    public GPCConfiguration createConfiguration() {
        return new GPCConfiguration(gameId, delegate.getSecretKey(), delegate.getPaymentKey());
    }
}
