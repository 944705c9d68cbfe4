/*
 * Immutable result text; only code in this package can construct it, as the translator does.
 */
package com.gpc.sdk.translate;

/** One translated text. */
public class GPCTranslation {
    private final String text;

    GPCTranslation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
