/*
 * Holds the game's settings for the SDK, defaulting to landscape and the NET_SERVER_OUT server.
 * Gson writes the object whole into the service intent in WeGamersServiceForProcess.start, so
 * renaming a field changes its JSON key.
 */
package com.syvitia.android.core.model;

import com.syvitia.android.WegamersSDK;

/** What the game tells the SDK (setSdkParams); the service keeps it as JSON. */
public class WeGamersSDKParams {
    private String gameAccountId;
    private String sdkId;
    private String nickName;
    /**
     * Defaults to true, so a game that never calls setLandscape gets landscape.
     */
    private boolean landscape = true;
    /**
     * There is a getter but no setter, so this keeps NET_SERVER_OUT unless it is filled by
     * deserialisation.
     */
    private WegamersSDK.NET_SERVER serverType = WegamersSDK.NET_SERVER.NET_SERVER_OUT;
    /** Overrides the server type's address when set. */
    private String httpUrl;
    /**
     * There is no setter either, so this stays 0 unless it is filled by deserialisation.
     */
    private int skinType;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public WegamersSDK.NET_SERVER getServerType() {
        return serverType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public int getSkinType() {
        return skinType;
    }
}
