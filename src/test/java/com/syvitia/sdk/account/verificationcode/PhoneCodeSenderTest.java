/*
 * Sends phone verification codes through IGGMobilePhoneNumberVerficationCodeSender. A login-scene
 * sender for a fresh number sends twice without error, and the server stores its code. A
 * bind-scene sender for an empty number reports the service's error code.
 */
package com.syvitia.sdk.account.verificationcode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;

/** IGGMobilePhoneNumberVerficationCodeSender.sendCode. */
public class PhoneCodeSenderTest extends SdkCase {

    @Test
    public void aCodeIsSentThenSentAgainAsAResend() {
        // Builds the number from 8613 and the remainder of nanoTime modulo 1,000,000,000, so runs
        // rarely reuse a number.
        String phone = "8613" + (System.nanoTime() % 1000000000L);
        IGGMobilePhoneNumberVerficationCodeSender sender =
                new IGGMobilePhoneNumberVerficationCodeSender(phone, IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN);
        assertTrue(((IGGException) result(d -> sender.sendCode((e, r) -> d.set(new Object[] {e})))[0]).isNone());
        assertNotNull(sentCode("phone_no_start", phone));
        // A second send from the same sender asks for a new code (the service refuses a plain repeat).
        assertTrue(((IGGException) result(d -> sender.sendCode((e, r) -> d.set(new Object[] {e})))[0]).isNone());
    }

    @Test
    public void aRefusedSendReportsTheServicesCode() {
        IGGMobilePhoneNumberVerficationCodeSender sender =
                new IGGMobilePhoneNumberVerficationCodeSender("", IGGMobilePhoneNumberVerficationCodeSceneType.BIND);
        // An empty number fails with 111110 over 100002.
        assertError(result(d -> sender.sendCode((e, r) -> d.set(new Object[] {e})))[0], "111110", "100002");
    }
}
