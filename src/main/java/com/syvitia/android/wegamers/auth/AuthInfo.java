package com.syvitia.android.wegamers.auth;

import android.app.Application;
import android.os.Build;

/** The result of an auth request: the auth code (token) and whom it is for. */
public class AuthInfo {
    private String token;
    private String userIggId;
    private String gameUserId;
    private String gameId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserIggId() {
        return userIggId;
    }

    public void setUserIggId(String userIggId) {
        this.userIggId = userIggId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /** The answering app's package: its process name less any ":process" suffix (API 28+, else null). */
    public String getPackageName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        String process = Application.getProcessName();
        return process == null ? null : process.split(":")[0];
    }
}
