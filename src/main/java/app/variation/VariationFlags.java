/*
 * Holds two immutable flags for a topic variation: whether it has a non-empty value, and whether
 * it is not the default case.
 */
package app.variation;

import flags.VariationFlagsApi;

public class VariationFlags implements VariationFlagsApi {
    private final boolean hasValue;
    private final boolean notDefault;

    VariationFlags(boolean hasValue, boolean notDefault) {
        this.hasValue = hasValue;
        this.notDefault = notDefault;
    }

    @Override
    public boolean isNotDefault() {
        return notDefault;
    }

    @Override
    public boolean hasValue() {
        return hasValue;
    }
}
