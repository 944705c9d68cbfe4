package com.gpc.sdk.agreementsigning.bean;

import android.net.Uri;

/** Whether the player must be shown the children's-privacy (COPPA) page (popUp 1), and where it is. */
public class GPCCOPPAStatus {
    private final int popUp;
    private final String popUpUrl;
    private final String ssoToken;

    public GPCCOPPAStatus(int popUp, String popUpUrl, String ssoToken) {
        this.popUp = popUp;
        this.popUpUrl = popUpUrl;
        this.ssoToken = ssoToken;
    }

    public int getPopUp() {
        return popUp;
    }

    /** The page, opened as the player's session (its single-sign-on token added). */
    public String getPopUpUrlWithSSOToken() {
        return popUpUrl + (popUpUrl.contains("?") ? "&" : "?") + "sso_token=" + Uri.encode(ssoToken);
    }
}
