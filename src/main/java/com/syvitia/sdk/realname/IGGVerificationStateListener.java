package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface IGGVerificationStateListener {
    /** The player's real-name state on success, else null. */
    void onResult(IGGException exception, IGGRealNameVerificationResult result);
}
