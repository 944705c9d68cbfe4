package com.syvitia.sdk.agreementsigning.bean

/**
 *
 * A protocol's meta data.
 */
data class IGGAgreement(
        /**
         * The id of the protocol.
         */
        var id: Int = 0,
        /**
         * The title of the protocol.
         */
        var title: String = "",
        /**
         * The type of the protocol.
         */
        var type: Int = 0,
        /**
         * A string which identifies the version of this agreement to be signed.
         */
        var version: String = "",
        /**
         * The url of the protocol.
         */
        var url: String = "",
        /**
         * The localized name of the protocol.
         */
        var localizedName: String = "",
        /**
         * A number which identifies the inner version of this agreement to be signed.
         */
        var innerVersion: Int = 0
)
