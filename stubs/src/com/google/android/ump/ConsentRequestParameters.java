/*
 * Stand-in for UMP's request parameters (com.google.android.ump.ConsentRequestParameters). The
 * under-age tag is taken; the stand-in's answers do not depend on it.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
