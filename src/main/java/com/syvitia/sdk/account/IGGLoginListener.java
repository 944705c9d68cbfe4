package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/** Told how a login ended: the session on success, else null. */
public interface IGGLoginListener {
    void onLoginFinished(IGGException exception, IGGSession session);
}
