package com.syvitia.sdk.service.request;

import android.content.Context;

import java.util.List;

/** The prefixes (scheme and host) and the path of one service request. */
public interface IGGServiceURLBuilder {
    void setPrefixes(List<String> prefixes);

    void setPath(String path);

    String getPath();

    /** The prefixes to try, in order. */
    List<String> getPrefixes();

    /** prefix + path for each prefix, in order. */
    List<String> build();

    /** Records the prefix that answered, for the rule type this builder serves. */
    void setPickPrefix(Context context, String prefix);
}
