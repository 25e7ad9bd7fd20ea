package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.remote.model.Bounds;
import app.remote.model.SizeConfig;
import q4.RequestConfig;
import clock.ClockModule;

/**
 * Reads TTL values from the settings, falling back to defaults, and
 * writes cache bounds from a request configuration into the settings.
 */
public final class CacheTtlPolicy {
    @NonNull
    private final ClockModule settings;

    /**
     * Constructs a new CacheTtlPolicy with the given settings.
     *
     * @param settings The settings object holding the TTL values.
     */
    CacheTtlPolicy(@NonNull ClockModule settings) {
        this.settings = settings;
    }

    /**
     * Returns the provided value if it is not null and not zero;
     * otherwise returns the default value.
     *
     * @param value       The value to check.
     * @param defaultValue The default value to use.
     * @return The valid value or the default.
     */
    private int valueOrDefault(@Nullable Integer value, int defaultValue) {
        // Zero counts as unset, just like null. For the short TTL, null or 0 gives 300 and 120
        // gives 120. Negative values pass through unchanged.
        return (value == null || value == 0) ? defaultValue : value;
    }

    /**
     * @return Short-term TTL (default: 300).
     */
    int getShortTtl() {
        return valueOrDefault(settings.getShortTtl(), 300);
    }

    /**
     * @return Long-term TTL (default: 300).
     */
    int getLongTtl() {
        return valueOrDefault(settings.getLongTtl(), 300);
    }

    /**
     * @return Expiry TTL (default: 3600).
     */
    int getExpiryTtl() {
        return valueOrDefault(settings.getExpiryTtl(), 3600);
    }

    /**
     * Writes the max, min and step values from the cache section of the
     * given RequestConfig into the settings.
     *
     * @param config The RequestConfig containing cache settings to apply.
     */
    public void applyTo(@NonNull RequestConfig config) {
        SizeConfig sizeConfig = config.getFetchIntervals();
        // With no cache section, no editor is opened and the stored settings stay as they were.
        if (sizeConfig == null) return;

        ClockModule.Builder editor = settings.edit();
        Bounds bounds = sizeConfig.getBounds();
        if (bounds != null) {
            Integer maxSize = bounds.getMaxSize();
            // Each bound is written only when present, so a missing bound keeps its previously
            // stored value.
            if (maxSize != null) editor.setLongTtl(maxSize);

            Integer minSize = bounds.getMinSize();
            if (minSize != null) editor.setShortTtl(minSize);

            Integer stepSize = bounds.getStep();
            if (stepSize != null) editor.setExpiryTtl(stepSize);
        }
        // All bounds that were present are committed by this one apply call.
        editor.apply();
    }
}
