/*
 * Receives an assigned-agreements request's exception and the agreements, which may be null.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestListener {
    fun onResponse(ex: IGGException, assignedAgreements: IGGAssignedAgreements?)
}
