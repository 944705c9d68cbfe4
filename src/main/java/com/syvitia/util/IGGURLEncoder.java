/*
 * Percent-encodes a string, leaving letters, digits and -_.~ as they are and encoding a space as
 * %20 rather than a plus sign.
 */
package com.syvitia.util;

import com.google.api.client.util.escape.PercentEscaper;

public class IGGURLEncoder {
    public static String encode(String input) {
        return new PercentEscaper("-_.~", false).escape(input);
    }
}
