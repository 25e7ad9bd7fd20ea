package app.remote.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Model class representing a review containing scores, rating, and tags.
 */
public final class Review {

    /**
     * List of scores given in the review.
     * Each score contains a label and a value.
     */
    @Nullable
    private List<Score> scores;

    /**
     * Overall rating value of the review.
     */
    @Nullable
    private Double rating;

    /**
     * List of tags associated with the review.
     * Each tag may contain multiple scores.
     */
    @Nullable
    private List<Tag> tags;

    /**
     * Gets the list of scores provided in the review.
     *
     * @return list of {@link Score} instances, or null if unavailable
     */
    @Nullable
    public List<Score> getScores() {
        // No constructor assigns these fields, so they read null until set by other means.
        return scores;
    }

    /**
     * Gets the overall rating of the review.
     *
     * @return rating value, or null if not available
     */
    @Nullable
    public Double getRating() {
        // Unboxing a null rating throws NullPointerException, so callers must check for null
        // first.
        return rating;
    }

    /**
     * Gets the list of tags associated with the review.
     *
     * @return list of {@link Tag} instances, or null if unavailable
     */
    @Nullable
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Represents an individual score entry within the review.
     */
    public final static class Score {

        /**
         * Label of the score.
         */
        @NonNull
        private String label;

        /**
         * Numeric value of the score.
         */
        @NonNull
        private Double value;

        /**
         * Gets the label of the score.
         *
         * @return label
         */
        @NonNull
        public String getLabel() {
            // The @NonNull annotations are not checked at runtime. If the field was never set,
            // this returns null despite the annotation.
            return label;
        }

        /**
         * Gets the numeric value of the score.
         *
         * @return value
         */
        @NonNull
        public Double getValue() {
            // Unboxing a null value into a double throws NullPointerException.
            return value;
        }
    }

    /**
     * Represents a tag associated with the review.
     * Each tag contains a name and multiple related scores.
     */
    public final static class Tag {

        /**
         * List of scores related to this tag.
         */
        @NonNull
        private List<Score> scores;

        /**
         * Name of the tag.
         */
        @NonNull
        private String name;

        /**
         * Gets the list of scores associated with the tag.
         *
         * @return list of {@link Score} instances
         */
        @NonNull
        public List<Score> getScores() {
            // The scores under a tag are separate from the review-level scores list; nothing links
            // the two.
            return scores;
        }

        /**
         * Gets the name of the tag.
         *
         * @return name string
         */
        @NonNull
        public String getName() {
            return name;
        }
    }
}
