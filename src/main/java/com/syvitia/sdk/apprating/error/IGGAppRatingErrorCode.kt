package com.syvitia.sdk.apprating.error

/**
 * The app-rating request's error codes: unknown, no network, unusable data from the server.
 */
object IGGAppRatingErrorCode {
    const val APPRATING_ERROR_FOR_UNKNOW = "330101"
    const val APPRATING_ERROR_FOR_SYSTEM_NETWORK = "330102"
    const val APPRATING_ERROR_FOR_REMOTE_DATA = "330103"
}
