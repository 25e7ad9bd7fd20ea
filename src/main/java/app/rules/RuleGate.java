/*
 * Decides whether features are on, using a Catalog of flags when one exists and otherwise falling
 * back to sample-rate checks against a Review. The catalog, review and sample rate are loaded
 * lazily from SettingsManager into volatile fields. applyConfig can supply a catalog once, and
 * from then on that catalog decides every check.
 */
package app.rules;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.remote.model.Catalog;
import app.remote.model.Review;

import q4.RequestConfig;

import settings.SettingsManager;

public final class RuleGate {
    @NonNull
    private final SettingsManager source;

    private volatile Catalog flags;
    private volatile Review rules;
    private volatile Double sampleRate;

    RuleGate(@NonNull SettingsManager source) {
        this.source = source;
    }

    /**
     * Caches the first non-null value. A null from the source is not kept, so later calls ask the
     * source again; getRules and getFlags work the same way.
     */
    @Nullable
    private Double getSampleRate() {
        if (sampleRate != null) return sampleRate;
        sampleRate = source.getSampleRate();
        return sampleRate;
    }

    @Nullable
    private Review getRules() {
        if (rules != null) return rules;
        rules = source.getReview();
        return rules;
    }

    @Nullable
    private Catalog getFlags() {
        if (flags != null) return flags;
        flags = source.getCatalog();
        return flags;
    }

    private boolean isKeyAllowed(@Nullable String featureKey) {
        if (TextUtils.isEmpty(featureKey)) return false;

        Review review = getRules();
        Double rate = getSampleRate();
        if (review == null || rate == null) return true;

        return RuleEvaluator.isAllowedByKey(featureKey, review, rate);
    }

    private boolean isGroupKeyAllowed(@Nullable String groupKey, @Nullable String featureKey) {
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(featureKey)) return false;

        Review review = getRules();
        Double sampleRate = getSampleRate();
        if (review == null || sampleRate == null) return true;

        return RuleEvaluator.isAllowedByGroup(groupKey, featureKey, review, sampleRate);
    }

    boolean isEnabled(@Nullable String featureKey) {
        if (TextUtils.isEmpty(featureKey)) return false;

        Catalog catalog = getFlags();
        if (catalog != null) {
            return RuleEvaluator.isEnabledByKey(featureKey, catalog);
        }

        Double sampleRate = getSampleRate();
        // The feature counts as on when the rate is missing, negative or NaN, since NaN >= 0 is
        // false. A rate of 0.3 goes on to the Review check.
        return (sampleRate == null || !(sampleRate >= 0)) || isKeyAllowed(featureKey);
    }

    boolean isGroupEnabled(@Nullable String groupKey, @Nullable String featureKey) {
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(featureKey)) return false;

        Catalog catalog = getFlags();
        if (catalog != null) {
            return RuleEvaluator.isEnabledByGroup(groupKey, featureKey, catalog);
        }

        Double sampleRate = getSampleRate();
        return (sampleRate == null || !(sampleRate >= 0)) || isGroupKeyAllowed(groupKey, featureKey);
    }

    public void applyConfig(@NonNull RequestConfig config) {
        // A catalog already held or stored wins. A config catalog is taken only when none exists;
        // it is then cached here and persisted through the settings editor.
        if (getFlags() != null) return;

        Catalog latestCatalog = config.getSampling();
        if (latestCatalog != null) {
            flags = latestCatalog;
            source.edit().putCatalog(latestCatalog).apply();
        }
    }
}
