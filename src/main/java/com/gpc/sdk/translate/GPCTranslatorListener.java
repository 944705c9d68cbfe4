package com.gpc.sdk.translate;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface GPCTranslatorListener {
    void onTranslated(GPCTranslationSet set);

    /** The request failed; errorSources are the texts it carried. */
    void onFailed(IGGException exception, List<GPCTranslationSource> errorSources);
}
