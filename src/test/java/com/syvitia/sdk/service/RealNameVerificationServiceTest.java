/*
 * Calls IGGRealNameVerificationService.requestState directly with a token, a player and a game.
 * Beforehand, STATE is seeded with the token's owner, the stored state and the adult flag. State 2
 * comes back as IGGRealNameVerificationDenied, adult false comes back as isMinor true, and the
 * error's isNone is true.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import org.junit.Test;

import stubs.server.PublisherServer;

/** IGGRealNameVerificationService.requestState maps the service's state. */
public class RealNameVerificationServiceTest extends SdkCase {

    @Test
    public void stateAndAgeOfThePlayerAreMapped() {
        PublisherServer.STATE.put("ums.token.tok-rn", "77");
        PublisherServer.STATE.put("realname." + GAME + ".77", 2);
        PublisherServer.STATE.put("realname.adult." + GAME + ".77", false);
        Object[] r = result(d -> new IGGRealNameVerificationService().requestState("tok-rn", "77", GAME, (e, res) -> d.set(new Object[] {e, res})));
        assertTrue(((IGGException) r[0]).isNone());
        IGGRealNameVerificationResult result = (IGGRealNameVerificationResult) r[1];
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationDenied, result.getState());
        assertTrue(result.isMinor());
    }
}
