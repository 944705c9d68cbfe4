package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

/** Told when the player's session expires. */
public interface IGGAccountManagementGuidelineDelegate {
    void onSessionExpired(IGGSession session);
}
