package com.syvitia.sdk.agreementsigning

/**
 * Where IGGAgreementSigning reads the game's keys and the signed-in player's access key and IGGID.
 */
interface IGGAgreementSigningCompatProxy {
    val gameId: String?
    val secretKey: String?
    val accessKey: String?
    val IGGID: String?
}
