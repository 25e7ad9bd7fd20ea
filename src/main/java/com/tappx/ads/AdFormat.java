/*
 * Lists the two ad formats. getKey returns the lower-case name, such as "inline", using Locale.US.
 */
package com.tappx.ads;

import java.util.Locale;

/**
 * Indicates ad format.
 */
public enum AdFormat {
    INLINE,
    INTERSTITIAL;

    String getKey() {
        return this.toString().toLowerCase(Locale.US);
    }
}
