package com.syvitia.sdk.realname;

/**
 * Where IGGRealNameVerification reads the player's access key and IGG id and the game id.
 */
public interface IGGRealNameVerificationCompatProxy {
	String getAccessKey();

	String getIGGId();

	String getGameId();
}
