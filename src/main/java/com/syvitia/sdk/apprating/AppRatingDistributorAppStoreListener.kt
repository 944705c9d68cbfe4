/*
 * Adapts service responses to the app rating listener, passing the exception and possibly null
 * store unchanged.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

class AppRatingDistributorAppStoreListener(private val listener: IGGAppRating.IGGAppRatingListener) : IGGAppRatingService.IGGAppRatingServiceListener {
    override fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?) {
        listener.onFinish(exception, appStore)
    }
}
