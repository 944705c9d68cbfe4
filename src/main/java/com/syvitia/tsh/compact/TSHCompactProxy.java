package com.syvitia.tsh.compact;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;

/** What the game tells the panel about the signed-in player. */
public interface TSHCompactProxy {
    String getIGGID();

    String getGameId();

    /** Hands the listener an SSO token that the panel's page signs in with. */
    void getSSOTokenForWeb(IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener);

    /** "GAMES_HUB" selects the portal hosts, anything else the vendor hosts (see SupportConfig). */
    String getFamily();
}
