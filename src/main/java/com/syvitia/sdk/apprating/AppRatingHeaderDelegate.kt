package com.syvitia.sdk.apprating

import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders
import com.syvitia.sdk.service.request.IGGService

/**
 * The heads of the app-rating request: the calling game and device.
 */
object AppRatingHeaderDelegate : IGGService.HeaderDelegate {
    override fun getHeader(): HashMap<String, String> = IGGDefaultRequestHeaders().header
}
