package com.syvitia.util;

import com.google.api.client.util.escape.PercentEscaper;

public class IGGURLEncoder {
    public static String encode(String input) {
        PercentEscaper encoder = new PercentEscaper("-_.~", false);

        return encoder.escape(input);
    }
}
