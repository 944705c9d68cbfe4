package com.syvitia.sdk.account;

/** Told when the account service or the stored expiry ends a session. */
public interface IGGLoginDelegate {
    void onSessionExpired(IGGSession session);
}
