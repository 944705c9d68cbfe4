/*
 * Percent-encodes a value, keeping alphanumerics and "-_.~"; spaces become %20.
 */
package tsh.support.util

import com.google.api.client.util.escape.PercentEscaper

object UrlEscaper {
    fun escape(value: String?): String{
        return PercentEscaper("-_.~", false).escape(value)
    }
}
