package com.gpc.sdk.bean;

/** The game's own app configuration handed to the SDK as the engine gives it (opaque to the SDK). */
public class GPCExternalAppConfig {
    private String xData;
    private String raw;

    public void setXData(String xData) {
        this.xData = xData;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
