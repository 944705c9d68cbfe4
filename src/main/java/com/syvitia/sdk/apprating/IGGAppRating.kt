package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

class IGGAppRating {
    /**
     * Called once with the distributor's store, or with the error and a null store.
     */
    interface IGGAppRatingListener {
        fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?)
    }
}
