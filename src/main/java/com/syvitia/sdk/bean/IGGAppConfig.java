package com.syvitia.sdk.bean;

/** The app configuration the publisher serves; metaData holds the encrypted server list. */
public class IGGAppConfig {
    private final String metaData;

    public IGGAppConfig(String metaData) {
        this.metaData = metaData;
    }

    public String getMetaData() {
        return metaData;
    }
}
