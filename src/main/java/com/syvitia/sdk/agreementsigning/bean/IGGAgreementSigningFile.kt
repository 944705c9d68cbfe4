package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements to be signed, with the popup's localized title, caption and button label (the sign
 * action); the consent dialog (V2) also labels its refuse, accept-all and more-info actions.
 */
class IGGAgreementSigningFile {
    var agreements: List<IGGAgreement>? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedAction: String? = null
    var localizedActionRefuse: String? = null
    var localizedActionAcceptionAll: String? = null
    var localizedActionMoreInfo: String? = null
}
