/*
 * Immutable wrapper for one input text, passed to the translator's translateText.
 */
package com.gpc.sdk.translate;

/** A text to translate. */
public class GPCTranslationSource {
    private final String text;

    public GPCTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
