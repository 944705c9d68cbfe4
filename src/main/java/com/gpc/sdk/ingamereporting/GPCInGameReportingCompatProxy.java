package com.gpc.sdk.ingamereporting;

/** Who reports: the game and the player's IGG id, asked at report time. */
public interface GPCInGameReportingCompatProxy {
    String getGameId();

    String getUserId();
}
