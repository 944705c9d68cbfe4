/*
 * Maps each ad format to the analytics user property name that holds the user's level for it;
 * setAdmobUserLevelProperty looks the constants up by name.
 */
package com.welroVan;

public enum AdFormatEnum {
    Reward("Reward", "rewarded_ads_level"),
    Banner("Banner", "Banner_ads_level"),
    Interstitial("Interstitial", "interstitial_ads_level");

    private String format;
    private String levelType;

    AdFormatEnum(String format, String levelType) {
        this.format = format;
        this.levelType = levelType;
    }

    public String getFormat() {
        return format;
    }

    public String getLevelType() {
        return levelType;
    }
}
