/*
 * Integer signing states; IGGAgreementSigning returns 3 locally within a day of the last recorded
 * signing.
 */
package com.syvitia.sdk.agreementsigning

class IGGAgreementSigningStatusValue {

    companion object {
        /**
         * 已签署
         */
        const val IGGAgreementSigningStatusSigned = 1

        /**
         * 需要签署
         */
        const val IGGAgreementSigningStatusShouldRenew = 2

        /**
         * 需要签署，但是用户选择下次再签署
         */
        const val IGGAgreementSigningStatusShouldRenewButPostponed = 3
    }
}
