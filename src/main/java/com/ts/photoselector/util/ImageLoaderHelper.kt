/*
 * Initialises the Universal Image Loader singleton with its default configuration, built from the
 * application context, but only when it is not already initialised.
 */
package com.ts.photoselector.util

import android.content.Context
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

object ImageLoaderHelper {
    /** Sets up the shared image loader once. */
    fun initImageLoader(context: Context) {
        if (!ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.applicationContext))
        }
    }
}
