/*
 * Answers the TSHCompactProxy calls by reading the session and configuration manager from
 * DRARIZOHelper at the time of each call, so nothing is cached between calls. The web SSO token is
 * fetched asynchronously from the session and passed to the caller's listener, and each shown path
 * calls that listener once.
 */
package com;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.util.LogUtils;

/**
 * Supplies the hybrid panel with identity data from DRARIZOHelper. An empty string stands for a
 * missing session or configuration.
 */
class IGGTSHCompactProxyCallBack implements TSHCompactProxy  {
    private static final String TAG = "IndependentTSHCompactPr";

    @Override
    public String getIGGID() {
        return DRARIZOHelper.getSession() != null ? DRARIZOHelper.getSession().getIGGId() : "";
    }

    @Override
    public String getGameId() {
        return DRARIZOHelper.getIGGConfigurationManager() != null ?
                DRARIZOHelper.getIGGConfigurationManager().getGameId() : "";
    }

    @Override
    public void getSSOTokenForWeb(final IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener) {
        if (DRARIZOHelper.getSession() != null) {
            // The token request is asynchronous, so the result arrives in onComplete below and not
            // when this call returns.
            DRARIZOHelper.getSession().requestSSOTokenForWeb("DRARIZO_TSH",
                    new IGGSession.IGGRequestSSOTokenForWebListener() {
                        @Override
                        public void onComplete(IGGException iggException, String ssoToken) {
                            // On failure the caller gets the session's own exception and a null
                            // token. The return stops the success call below from also firing.
                            if (iggException.isOccurred()) {
                                LogUtils.e(TAG, "request web sso token error.errorcode.");
                                iggException.printStackTrace();
                                listener.onComplete(iggException, null);
                                return;
                            }
                            // Success is reported with a fresh none-exception rather than the one
                            // that was received.
                            listener.onComplete(IGGException.noneException(), ssoToken);
                        }
                    });
        } else {
            // Without a session the listener is answered at once with error code "1001" and an
            // empty token, unlike the null token on the failure path.
            listener.onComplete(IGGException.exception("1001",""),"");
        }
    }

    @Override
    public String getFamily() {
        return "IGG";
    }
}
