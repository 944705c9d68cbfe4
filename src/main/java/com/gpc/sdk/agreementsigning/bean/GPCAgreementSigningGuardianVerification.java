/*
 * Immutable holder for the childhood state. Callers read the status and open the verification
 * panel through getChildhood.
 */
package com.gpc.sdk.agreementsigning.bean;

/** The guardian-verification state of the player. */
public class GPCAgreementSigningGuardianVerification {
    private final GPCGuardianVerificationChildhood childhood;

    public GPCAgreementSigningGuardianVerification(GPCGuardianVerificationChildhood childhood) {
        this.childhood = childhood;
    }

    public GPCGuardianVerificationChildhood getChildhood() {
        return childhood;
    }
}
