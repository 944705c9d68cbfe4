package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements to be signed, with the popup's localized title, caption and button label.
 */
class IGGAgreementSigningFile {
    var agreements: List<IGGAgreement>? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedAction: String? = null
}
