/*
 * Drives GPCAgreementSigningImpl through its listener-based calls while signed in as a guest
 * session that PublisherServer can resolve. Under the German locale the pending status has type 3
 * with consent options; the test pre-signs, then the account signs and updates its consent. Under
 * the US locale the status has type 1 with no options, and the COPPA and guardian checks follow
 * the server's adult flag. The helpers hand each listener a holder d through result and read back
 * the array it was given: the success arguments, or the exception alone.
 */
package com.gpc.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.gpc.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.gpc.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.gpc.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.gpc.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PublisherServer;

/** The V2 agreements (consents, signing, settings, COPPA, guardian) against the policies stand-in. */
public class GPCAgreementSigningImplTest extends SdkCase {
    private static final String ANALYTICS = "GOOGLE_ANALYTICS_SDK";
    private final Locale locale = Locale.getDefault();
    private String iggId;

    @Before
    public void signIn() {
        String token = unique("tok-");
        iggId = unique("8");
        // Stores the id in PublisherServer.STATE under ums.token.<token>, so the server side can
        // resolve the session that quickCreate builds from the same token and id.
        PublisherServer.STATE.put("ums.token." + token, iggId);
        IGGSession.quickCreate(IGGLoginType.GUEST, iggId, token, false, "", null, null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A success gives {status, accepted, refused} and a failure gives {exception}, so index 0
     * holds either the status or the error.
     */
    private static Object[] pending(GPCAgreementSigningImpl signing) {
        return result(d -> signing.checkAgreementsPendingSigning(new GPCCheckAgreementsPendingSigningListener() {
            public void onSuccess(IGGAgreementSigningStatus s, List<String> yes, List<String> no) { d.set(new Object[] {s, yes, no}); }
            public void onFailure(IGGException e) { d.set(new Object[] {e}); }
        }));
    }

    private static Object[] restore(GPCAgreementSigningImpl signing) {
        return result(d -> signing.restoreAssignedAgreements(new GPCRestoreAssignedAgreementsListener() {
            public void onSuccess(GPCAgreementSigningInSetting s, List<String> yes, List<String> no) { d.set(new Object[] {s, yes, no}); }
            public void onFailure(IGGException e) { d.set(new Object[] {e}); }
        }));
    }

    /**
     * The signing listener is a lambda that takes only the error, so each sign call yields a
     * single IGGException; isNone on it means the call succeeded.
     */
    private static IGGException signed(java.util.function.Consumer<com.syvitia.sdk.agreementsigning.IGGSigningListener> call) {
        return (IGGException) result(d -> call.accept(e -> d.set(new Object[] {e})))[0];
    }

    private static Object coppa(GPCAgreementSigningImpl signing) {
        return result(d -> signing.checkCOPPAStatus(new GPCCheckCOPPAStatusListener() {
            public void onSuccess(GPCCOPPAStatus s) { d.set(new Object[] {s}); }
            public void onFailure(IGGException e) { d.set(new Object[] {e}); }
        }))[0];
    }

    @Test
    public void inTheEuTheDeviceAcceptsWithConsentsAndTheAccountSignsIt() {
        Locale.setDefault(Locale.GERMANY);
        GPCAgreementSigningImpl signing = new GPCAgreementSigningImpl("");
        IGGAgreementSigningStatus status = (IGGAgreementSigningStatus) pending(signing)[0];
        // The status value is 2 here, 3 once the pre-signed consents land, and 1 after the account
        // signs. The type is 3 here and 1 in the US case.
        assertEquals(2, status.getIGGAgreementSigningStatusValue());
        assertEquals(3, status.getType());
        assertEquals("Refuse all", status.getAgreementSigningFile().getLocalizedActionRefuse());
        assertEquals("Privacy Policy", status.getAgreementOptions().get(0).getVariables().get("privacy_policy").getLocalizedName());

        // Pre-signs with ANALYTICS accepted and nothing refused. Later pending results return the
        // accepted list as their second element.
        signing.presignedEUSpecialConditions(status.getAgreementSigningFile(), List.of(ANALYTICS), List.of());
        Object[] accepted = pending(signing);
        // The pre-signing takes effect later, so pending is polled up to 100 more times until
        // status value 3 shows.
        for (int i = 0; i < 100 && ((IGGAgreementSigningStatus) accepted[0]).getIGGAgreementSigningStatusValue() != 3; i++) {
            accepted = pending(signing);
        }
        assertEquals(3, ((IGGAgreementSigningStatus) accepted[0]).getIGGAgreementSigningStatusValue());
        assertEquals(List.of(ANALYTICS), accepted[1]);

        assertTrue(signed(signing::sign).isNone());
        assertEquals(1, ((IGGAgreementSigningStatus) pending(signing)[0]).getIGGAgreementSigningStatusValue());
        // Moves ANALYTICS from the first list to the second. restore then reports an empty second
        // element and ANALYTICS in its third, with type 2 for the settings entry.
        assertTrue(signed(l -> signing.updateUserConsent(List.of(), List.of(ANALYTICS), l)).isNone());
        Object[] setting = restore(signing);
        assertEquals(2, ((GPCAgreementSigningInSetting) setting[0]).getType());
        assertEquals("Privacy settings", ((GPCAgreementSigningInSetting) setting[0]).getLocalizedForEntryBtn());
        assertEquals(List.of(), setting[1]);
        assertEquals(List.of(ANALYTICS), setting[2]);
    }

    @Test
    public void elsewhereThePlainDialogAndTheAgeChecksOfTheAccount() {
        Locale.setDefault(Locale.US);
        // Under the US locale the options list is empty and restore succeeds with a null setting.
        // sign fails with the codes 320804 and 404 that assertError checks.
        GPCAgreementSigningImpl signing = new GPCAgreementSigningImpl("asap");
        IGGAgreementSigningStatus status = (IGGAgreementSigningStatus) pending(signing)[0];
        assertEquals(1, status.getType());
        assertTrue(status.getAgreementOptions().isEmpty());
        assertEquals(null, restore(signing)[0]);
        assertError(signed(signing::sign), "320804", "404");

        GPCCOPPAStatus page = (GPCCOPPAStatus) coppa(signing);
        assertEquals(1, page.getPopUp());
        // The pop-up URL carries the SSO token after sso_token=, and the server records it as the
        // account id followed by COPPA.
        String token = page.getPopUpUrlWithSSOToken().replaceAll(".*sso_token=", "");
        assertEquals(iggId + " COPPA", PublisherServer.STATE.get("gpc.sso." + token));
        AtomicReference<Object[]> minor = new AtomicReference<>();
        signing.requestGuardianVerificationState((e, v) -> minor.set(new Object[] {e, v}));
        assertEquals(0, ((GPCAgreementSigningGuardianVerification) await(minor)[1]).getChildhood().getStatus());

        // Marking the account adult under GAME and this id turns the COPPA pop-up from 1 to 0 and
        // moves the childhood status from 0 to 1.
        PublisherServer.STATE.put("realname.adult." + GAME + "." + iggId, true);
        assertEquals(0, ((GPCCOPPAStatus) coppa(signing)).getPopUp());
        AtomicReference<Object[]> adult = new AtomicReference<>();
        signing.requestGuardianVerificationState((e, v) -> adult.set(new Object[] {e, v}));
        assertEquals(1, ((GPCAgreementSigningGuardianVerification) await(adult)[1]).getChildhood().getStatus());
    }
}
