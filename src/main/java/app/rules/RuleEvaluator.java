package app.rules;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.remote.model.Catalog;
import app.remote.model.Review;

import java.util.List;

import app.config.json.CollectionUtils;

final class RuleEvaluator {
    /**
     * A review without a rating allows everything. Otherwise the rating must be strictly above
     * rate, so a rating equal to rate is rejected.
     */
    private static boolean isAboveRate(@NonNull Review dispatcher, @NonNull Double rate) {
        Double scoreValue = dispatcher.getRating();
        if (scoreValue == null) {
            return true;
        } else {
            return scoreValue > rate;
        }
    }

    /**
     * A score labelled key overrides the overall rating, and the first matching label wins. With
     * no such score, the overall rating decides.
     */
    static boolean isAllowedByKey(@NonNull String key, @NonNull Review dispatcher, @NonNull Double rate) {
        List<Review.Score> scoreList = dispatcher.getScores();
        if (!CollectionUtils.isEmpty(scoreList)) {
            for (Review.Score scoreEntry : scoreList) {
                if (TextUtils.equals(scoreEntry.getLabel(), key)) {
                    return scoreEntry.getValue() > rate;
                }
            }
        }

        return isAboveRate(dispatcher, rate);
    }

    /**
     * An entry for key decides on its own. Keys without an entry get the catalog-wide isEnabled
     * value.
     */
    static boolean isEnabledByKey(@NonNull String key, @NonNull Catalog annotations) {
        Catalog.Entry annotationEntry = annotations.getEntries().get(key);
        if (annotationEntry != null) {
            return annotationEntry.isActive();
        } else {
            return annotations.isEnabled();
        }
    }

    /**
     * Only scores under a tag named groupName count, so the same label under another tag is
     * ignored. If nothing matches, the overall rating decides.
     */
    static boolean isAllowedByGroup(@NonNull String groupName, @NonNull String key, @NonNull Review dispatcher, @NonNull Double rate) {
        List<Review.Tag> tagList = dispatcher.getTags();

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

        return isAboveRate(dispatcher, rate);
    }

    /**
     * A missing group and a missing entry both fall back to the catalog-wide isEnabled value.
     */
    static boolean isEnabledByGroup(@NonNull String groupName, @NonNull String key, @NonNull Catalog annotations) {
        Catalog.Group annotationGroup = annotations.getGroups().get(groupName);
        if (annotationGroup != null) {
            Catalog.Entry annotationEntry = annotationGroup.getEntries().get(key);
            if (annotationEntry != null) {
                return annotationEntry.isActive();
            }
        }

        return annotations.isEnabled();
    }
}
