/*
 * Integer codes 1 to 3 naming three agreement kinds, held as plain constants with no behaviour.
 */
package com.syvitia.sdk.agreementsigning

class IGGAgreementType {

    companion object {
        /**
         * 隐私政策
         */
        const val IGGAgreementPrivacyPolicy = 1

        /**
         * 服务条款
         */
        const val IGGAgreementTermsOfService = 2

        /**
         * 订阅服务条款
         */
        const val IGGAgreementTermsOfSubscription = 3
    }
}
