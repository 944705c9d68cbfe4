/*
 * Fronts IGGAgreementSigningService for one player: the service is built from the compat proxy's
 * game id and secret key, and the proxy's access key goes with each status and sign call. The time
 * of the last confirmed signing is kept in local storage under a key made from the proxy's game id
 * and IGGID. While that time is under a day old, requestStatus answers locally with a postponed
 * status; otherwise it asks the service. A signed reply or a successful sign refreshes the time,
 * and assigned agreements are cached in memory once a non-empty list arrives.
 */
package com.syvitia.sdk.agreementsigning

import android.content.Context
import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

class IGGAgreementSigning {

    private val storageFileName = "signing_status.profile"
    private val timestampKeyPrefix = "last_signing_timestamp"
    private val storage = LocalStorage(DRARIZO.sharedInstance().application as Context, storageFileName)
    private var service: IGGAgreementSigningService
    private var compatProxy: IGGAgreementSigningCompatProxy? = IGGAgreementSigningDefaultCompatProxy()
    private var assignedAgreements: IGGAssignedAgreements? = null

    init {
        // The !! operators throw NullPointerException if the default proxy lacks a game id or
        // secret key, so construction fails instead of building a service without credentials.
        service = IGGAgreementSigningService(compatProxy?.gameId!!, compatProxy?.secretKey!!)
    }

    /**
     * Rebuilds the service so later calls use the new credentials, and the timestamp key follows
     * the new proxy's game id and IGGID.
     */
    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.compatProxy = proxy
        service = IGGAgreementSigningService(compatProxy?.gameId!!, compatProxy?.secretKey!!)
    }

    fun requestStatus(listener: IGGStatusRequestListener) {
        val current = System.currentTimeMillis()
        val timestampKey = lastSigningTimestampKey()
        val previous = storage.readLong(timestampKey)
        // The window is 86,400,000 ms: a signing stored at 10:00 keeps this local postponed
        // answer, with no network call, until 10:00 the next day.
        if (current - previous <= 1000 * 60 * 60 * 24) {
            val status = IGGAgreementSigningStatus()
            status.iGGAgreementSigningStatusValue = IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenewButPostponed
            val exception = IGGException.noneException()
            listener.onResponse(exception, status)
        } else {
            service.requestStatus(compatProxy?.accessKey, object : IGGStatusRequestListener {
                override fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?) {
                    // Only the service's "agreed" reply (business code 202, an error) carries a signed status.
                    if (ex.isOccurred && status != null) {
                        if (status.iGGAgreementSigningStatusValue ==
                                IGGAgreementSigningStatusValue.IGGAgreementSigningStatusSigned) {
                            storage.writeLong(lastSigningTimestampKey(), System.currentTimeMillis())
                        }
                    }
                    listener.onResponse(ex, status)
                }
            })
        }
    }

    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // With no agreement list on the file nothing is sent and the listener is never called.
        file.agreements?.let {
            service.sign(compatProxy?.accessKey, it, object : IGGSigningListener {
                override fun onSigned(ex: IGGException) {
                    // Only a successful sign restarts the one-day window; business or network
                    // errors keep the old timestamp.
                    if (ex.isNone) {
                        // 缓存签署状态有效时间戳
                        storage.writeLong(lastSigningTimestampKey(), System.currentTimeMillis())
                    }
                    listener.onSigned(ex)
                }
            })
        }
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        if (assignedAgreements != null && assignedAgreements!!.agreements != null &&
                assignedAgreements!!.agreements!!.isNotEmpty()) {
            // return cached result directly.
            val exception = IGGException.noneException()
            listener.onResponse(exception, assignedAgreements)
            return
        }
        service.requestAssignedAgreements(object : IGGAssignedAgreementsRequestListener {
            override fun onResponse(ex: IGGException, assignedAgreements: IGGAssignedAgreements?) {
                // Every reply, even a null one after an error, replaces the cache; only a
                // non-empty list short-circuits later calls, so errors and empty lists are fetched
                // again.
                this@IGGAgreementSigning.assignedAgreements = assignedAgreements
                listener.onResponse(ex, assignedAgreements)
            }
        })
    }

    private fun lastSigningTimestampKey(): String {
        // Nullable parts are inserted as the text "null"; e.g. game id 100 and IGGID 42 give
        // last_signing_timestamp_100_42.
        return timestampKeyPrefix + "_" + compatProxy?.gameId + "_" + compatProxy?.IGGID
    }
}
