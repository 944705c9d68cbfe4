package com.gpc.sdk;

/** Holds the configuration the SDK was last initialized with (null before). */
public class GPCConfigurationManager {
    private static final GPCConfigurationManager instance = new GPCConfigurationManager();
    private volatile GPCConfiguration configuration;

    public static GPCConfigurationManager sharedInstance() {
        return instance;
    }

    public GPCConfiguration configuration() {
        return configuration;
    }

    public void setConfiguration(GPCConfiguration configuration) {
        this.configuration = configuration;
    }
}
