/*
 * Static rule checks used by RuleGate. The isEnabled methods read on/off flags from a Catalog, and
 * the isAllowed methods compare Review scores against a sample rate.
 */
package app.rules;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.remote.model.Catalog;
import app.remote.model.Review;

import java.util.List;

import app.config.json.CollectionUtils;

final class RuleEvaluator {
    /**
     * A review without a rating passes. Otherwise the rating must be strictly above rate, so 0.5
     * against 0.5 fails.
     */
    private static boolean isAboveRate(@NonNull Review review, @NonNull Double rate) {
        Double scoreValue = review.getRating();
        if (scoreValue == null) {
            return true;
        } else {
            return scoreValue > rate;
        }
    }

    /**
     * The first score whose label equals key decides on its own. When none matches or the list is
     * empty, the overall rating decides.
     */
    static boolean isAllowedByKey(@NonNull String key, @NonNull Review review, @NonNull Double rate) {
        List<Review.Score> scoreList = review.getScores();
        if (!CollectionUtils.isEmpty(scoreList)) {
            for (Review.Score scoreEntry : scoreList) {
                if (TextUtils.equals(scoreEntry.getLabel(), key)) {
                    return scoreEntry.getValue() > rate;
                }
            }
        }

        return isAboveRate(review, rate);
    }

    /**
     * An entry for key returns its own active flag; otherwise the catalog-wide enabled flag
     * applies.
     */
    static boolean isEnabledByKey(@NonNull String key, @NonNull Catalog catalog) {
        Catalog.Entry entry = catalog.getEntries().get(key);
        if (entry != null) {
            return entry.isActive();
        } else {
            return catalog.isEnabled();
        }
    }

    /**
     * Searches every tag named groupName, in order, for a score labelled key, and the first one
     * found decides. Failing that, the overall rating decides.
     */
    static boolean isAllowedByGroup(@NonNull String groupName, @NonNull String key, @NonNull Review review, @NonNull Double rate) {
        List<Review.Tag> tagList = review.getTags();

        if (!CollectionUtils.isEmpty(tagList)) {
            for (Review.Tag tagEntry : tagList) {
                if (TextUtils.equals(tagEntry.getName(), groupName)) {
                    for (Review.Score scoreEntry : tagEntry.getScores()) {
                        if (TextUtils.equals(scoreEntry.getLabel(), key)) {
                            return scoreEntry.getValue() > rate;
                        }
                    }
                }
            }
        }

        return isAboveRate(review, rate);
    }

    /**
     * A missing group and a group without key both fall back to the catalog-wide flag.
     */
    static boolean isEnabledByGroup(@NonNull String groupName, @NonNull String key, @NonNull Catalog catalog) {
        Catalog.Group group = catalog.getGroups().get(groupName);
        if (group != null) {
            Catalog.Entry entry = group.getEntries().get(key);
            if (entry != null) {
                return entry.isActive();
            }
        }

        return catalog.isEnabled();
    }
}
