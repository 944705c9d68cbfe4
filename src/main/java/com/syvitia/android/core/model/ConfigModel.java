package com.syvitia.android.core.model;

public class ConfigModel {
    public String communityHomePage;
    public String personalHomePage;
    /** Seconds between two new-message checks. */
    public int nextReqTime;
}
