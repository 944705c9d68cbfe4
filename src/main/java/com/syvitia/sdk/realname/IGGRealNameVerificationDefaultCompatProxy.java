package com.syvitia.sdk.realname;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/**
 * The access key and IGG id of the stored session, the game id from the SDK.
 */
public class IGGRealNameVerificationDefaultCompatProxy implements IGGRealNameVerificationCompatProxy {
	@Override
	public String getAccessKey() {
		return IGGSession.restoreAsCurrent().getAccesskey();
	}

	@Override
	public String getIGGId() {
		return IGGSession.restoreAsCurrent().getIGGId();
	}

	@Override
	public String getGameId() {
		return DRARIZO.sharedInstance().getGameId();
	}
}
