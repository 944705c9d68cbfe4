/*
 * Exercises agreement signing against the publisher test server. Before each test a guest session
 * is signed in with a fresh token, and that token is registered in the server's shared STATE map.
 * The tests then query the status, sign a file prepared from that status and read the assigned
 * agreements. The inherited result helper turns each callback into an array holding the error and
 * then the value, so the tests can assert on it in line. Answers depend on what was signed before
 * and on the local "signing_status.profile" preferences, so the order of calls inside each test
 * matters.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stubs.server.PublisherServer;

public class AgreementSigningTest extends SdkCase {
    /**
     * Unique for each test, so the server's token entries from different tests never collide.
     */
    private String token;

    @Before
    public void signIn() {
        token = unique("tok-");
        // Maps the token to a generated player id on the server; the next line reads that same id
        // back, so the session and the server agree on who is signed in.
        PublisherServer.STATE.put("ums.token." + token, unique("7"));
        IGGSession.quickCreate(IGGLoginType.GUEST, (String) PublisherServer.STATE.get("ums.token." + token), token, false, "", null, null);
    }

    /**
     * Wraps requestStatus so that slot 0 holds the IGGException and slot 1 holds the
     * IGGAgreementSigningStatus, which may be null when the request fails.
     */
    private static Object[] status(IGGAgreementSigning signing) {
        return result(done -> signing.requestStatus((e, status) -> done.set(new Object[] {e, status})));
    }

    /**
     * Expects a non-null status in slot 1; it is only used where the request succeeded.
     */
    private static int value(Object[] status) {
        return ((IGGAgreementSigningStatus) status[1]).getIGGAgreementSigningStatusValue();
    }

    @Test
    public void statusAsksToSignTheAgreementsAndTheSignatureIsKept() {
        IGGAgreementSigning signing = new IGGAgreementSigning();
        Object[] status = status(signing);
        assertTrue(((IGGException) status[0]).isNone());
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenew, value(status));
        // The ids go in as 2, then 1. The first agreement in the resulting file is Terms of
        // Service, while the caption names both titles as Privacy Policy, then Terms of Service.
        IGGAgreementSigningFile file = ((IGGAgreementSigningStatus) status[1]).prepareFileToBeSigned(List.of(2, 1));
        assertEquals("Terms of Service", file.getAgreements().get(0).getTitle());
        assertEquals("Updated: Privacy Policy, Terms of Service", file.getLocalizedCaption());

        Object[] signed = result(done -> signing.sign(file, e -> done.set(new Object[] {e})));
        assertTrue(((IGGException) signed[0]).isNone());
        // Asked again within the day, it is answered here.
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenewButPostponed, value(status(signing)));

        // The assigned agreements can be looked up by IGGAgreementType, and exactly two are
        // assigned here.
        Object[] assigned = result(done -> signing.requestAssignedAgreements((e, a) -> done.set(new Object[] {e, a})));
        IGGAssignedAgreements agreements = (IGGAssignedAgreements) assigned[1];
        assertEquals("Privacy Policy", agreements.get(IGGAgreementType.IGGAgreementPrivacyPolicy).getTitle());
        assertEquals(2, agreements.getAgreements().size());
    }

    @Test
    public void signedOnTheServerIsReportedAsSignedAndThenNotAskedForADay() {
        IGGAgreementSigning signing = new IGGAgreementSigning();
        // An empty id list still yields a file that is then signed; the outcome of that sign call
        // is not checked here.
        IGGAgreementSigningFile file = ((IGGAgreementSigningStatus) status(signing)[1]).prepareFileToBeSigned(List.of());
        result(done -> signing.sign(file, e -> done.set(new Object[] {e})));
        // Wipes the locally kept signing record, so the next status query has to go to the server.
        app.getSharedPreferences("signing_status.profile", 0).edit().clear().commit();

        // The service answers "agreed" with its business code 202 and a signed status.
        Object[] status = status(signing);
        assertError(status[0], "320104", "202");
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusSigned, value(status));
        // Straight after the server's signed answer, the next query is postponed again, so that
        // answer was also recorded locally.
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenewButPostponed, value(status(signing)));
    }

    @Test
    public void aStaleVersionOrAnUnknownPlayerIsRefused() {
        IGGAgreementSigning signing = new IGGAgreementSigning();
        IGGAgreementSigningFile file = new IGGAgreementSigningFile();
        // A file holding one agreement with version "0.9" is refused with SDK code 320204 and
        // server code 400.
        file.setAgreements(List.of(new IGGAgreement(1, "Privacy Policy", 1, "0.9", "", "", 1)));
        assertError(result(done -> signing.sign(file, e -> done.set(new Object[] {e})))[0], "320204", "400");

        // Swaps in a session whose token has no entry in the server STATE, so the status query
        // fails with 401 and returns no status object.
        IGGSession.quickCreate(IGGLoginType.GUEST, "8", "no-such-token", false, "", null, null);
        Object[] status = status(signing);
        assertError(status[0], "320104", "401");
        assertNull(status[1]);
    }
}
