/*
 * Receives a signing-status request's exception and the status, which may be null.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.error.IGGException

interface IGGStatusRequestListener {
    fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?)
}
