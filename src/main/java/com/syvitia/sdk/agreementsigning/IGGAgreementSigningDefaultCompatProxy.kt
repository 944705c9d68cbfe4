package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.account.IGGSession

/**
 * The game's id and secret key from the SDK, the access key and IGGID of the stored session.
 */
class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {
    override val gameId: String? get() = DRARIZO.sharedInstance().gameId
    override val secretKey: String? get() = DRARIZO.sharedInstance().secretKey
    override val accessKey: String? get() = IGGSession.restoreAsCurrent().accesskey
    override val IGGID: String? get() = IGGSession.restoreAsCurrent().getIGGId()
}
