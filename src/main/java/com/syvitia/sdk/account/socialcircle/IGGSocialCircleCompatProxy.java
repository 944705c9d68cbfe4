package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.account.IGGSession;

/** What the social circle signs and sends its requests with. */
public interface IGGSocialCircleCompatProxy {
    IGGSession playerSession();

    String getDeviceId();

    Context getContext();

    String getPrivateKey();
}
