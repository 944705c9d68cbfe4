package com.syvitia.sdk.agreementsigning.bean

import android.util.Log
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningOption

/**
 * The agreement signing status and the file to be signed.
 */
class IGGAgreementSigningStatus {
    /**
     * The agreement flow status.
     */
    var iGGAgreementSigningStatusValue: Int = 1

    private var signingFile: IGGAgreementSigningFile? = null

    fun setAgreementSigningFile(agreementSigningFile: IGGAgreementSigningFile?) {
        signingFile = agreementSigningFile
    }

    fun getAgreementSigningFile(): IGGAgreementSigningFile? = signingFile

    /**
     * How the game asks for the file (V2): 3 the consent dialog with options, 2 no dialog, else the plain dialog.
     */
    var type: Int = 0

    /**
     * The consents offered beside the agreements (V2).
     */
    var agreementOptions: List<GPCAgreementSigningOption> = emptyList()

    /**
     * Reorders the held file's agreements by type by assigning a new list to file.agreements, then
     * returns that same file. Returns null when no file was set. A null or empty agreement list,
     * or an empty order list, leaves the order unchanged.
     */
    fun prepareFileToBeSigned(agreementOrderInType: List<Int>): IGGAgreementSigningFile? {
        signingFile?.let { file ->
            val agreements: List<IGGAgreement>? = file.agreements
            if (!agreements.isNullOrEmpty() && agreementOrderInType.isNotEmpty()) {
                Log.i("AgreementSigningStatus", "agreements size:" + agreements.size)
                file.agreements = this.orderAgreementsByType(agreementOrderInType, agreements)
            }
        }
        return this.signingFile
    }

    /**
     * Orders agreements by the given list of types; agreements whose type is not listed follow in their original order.
     * @param agreementsOrderInType list of agreement types
     * @param agreements agreements to be ordered
     */
    private fun orderAgreementsByType(agreementsOrderInType: List<Int>, agreements: List<IGGAgreement>): List<IGGAgreement> {
        // Example: order [2, 1] with agreement types [1, 3, 2] gives [2, 1, 3]. A type listed
        // twice adds its agreements twice.
        val ordered = ArrayList<IGGAgreement>()
        for (type in agreementsOrderInType) {
            for (agreement in agreements) {
                if (type == agreement.type) {
                    ordered.add(agreement)
                }
            }
        }

        // Unlisted types keep their original relative order after the listed ones.
        for (agreement in agreements) {
            if (!isTypeListed(agreement, agreementsOrderInType)) {
                ordered.add(agreement)
            }
        }
        return ordered
    }

    private fun isTypeListed(agreement: IGGAgreement, list: List<Int>): Boolean {
        return list.any { it == agreement.type }
    }
}
