/*
 * Receives the outcome of signing agreements as one exception.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.error.IGGException

interface IGGSigningListener {
    fun onSigned(ex: IGGException)
}
