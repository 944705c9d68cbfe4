/*
 * Stand-in for AppsFlyer's consent (com.appsflyer.AppsFlyerConsent): whether the user is subject to
 * GDPR and, if so, the consents for data usage and for ads personalization.
 */
package com.appsflyer;

public class AppsFlyerConsent {
    private final boolean subjectToGDPR;
    private final boolean dataUsage;
    private final boolean adsPersonalization;

    private AppsFlyerConsent(boolean subjectToGDPR, boolean dataUsage, boolean adsPersonalization) {
        this.subjectToGDPR = subjectToGDPR;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, false, false);
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public boolean isUserSubjectToGDPR() {
        return subjectToGDPR;
    }

    public boolean hasConsentForDataUsage() {
        return dataUsage;
    }

    public boolean hasConsentForAdsPersonalization() {
        return adsPersonalization;
    }
}
