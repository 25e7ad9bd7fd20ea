package app.remote.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import logging.ImmutableMaps;
import logging.Logger2;

/**
 * Model class representing a block of content.
 * Contains a key, content type, and a list of content items.
 */
public final class ContentBlock {

    /**
     * The type of the content block.
     */
    @NonNull
    private final ContentType type;

    /**
     * Identifier key for the content block.
     */
    @NonNull
    private final String key;

    /**
     * List of {@link ContentItem} instances representing individual contents.
     */
    @NonNull
    private final List<ContentItem> items;

    /**
     * Constructs a new ContentBlock instance.
     *
     * @param key   string key for the block
     * @param type  content type for the block
     * @param items list of items within the block (may be empty or null)
     */
    public ContentBlock(@NonNull String key,
                        @NonNull ContentType type,
                        @Nullable List<ContentItem> items) {
        this.key = key;
        this.type = type;
        // The items are wrapped by ImmutableMaps.immutableList, whose result getItems() returns
        // as-is; the Javadoc allows null or empty input here.
        this.items = ImmutableMaps.immutableList(items);
    }

    /**
     * Gets the content type for this block.
     *
     * @return the {@link ContentType} instance
     */
    @NonNull
    public ContentType getType() {
        return type;
    }

    /**
     * Gets the key for this block.
     *
     * @return the block key string
     */
    @NonNull
    public String getKey() {
        return key;
    }

    /**
     * Gets the list of content items in this block.
     *
     * @return immutable list of {@link ContentItem}
     */
    @NonNull
    public List<ContentItem> getItems() {
        return items;
    }

    /**
     * Represents an individual content item within a {@link ContentBlock}.
     */
    public final static class ContentItem {

        /**
         * String value of the content item.
         */
        @NonNull
        private final String value;

        /**
         * Constructs a new ContentItem instance.
         *
         * @param value string value of the item
         */
        public ContentItem(@NonNull String value) {
            // The value is stored without any check.
            this.value = value;
        }

        /**
         * Gets the value of the content item.
         *
         * @return string value
         */
        @NonNull
        public String getValue() {
            return value;
        }
    }

    /**
     * Enum-like class representing content block types.
     * Provides constants for supported types and error representation.
     */
    public static class ContentType {

        /**
         * Article type content block.
         */
        public static final ContentType ARTICLE = new ContentType("a");

        /**
         * Video type content block.
         */
        public static final ContentType VIDEO = new ContentType("b");

        /**
         * Gallery type content block.
         */
        public static final ContentType GALLERY = new ContentType("c");

        /**
         * Audio type content block.
         */
        public static final ContentType AUDIO = new ContentType("d");

        /**
         * Error type representing unsupported or invalid content.
         */
        public static final ContentType ERROR = new ContentType("error");

        /**
         * Internal string value identifying the content type.
         */
        @NonNull
        private final String value;

        /**
         * Constructs a new ContentType with the given value.
         *
         * @param value string identifier for the content type
         */
        public ContentType(@NonNull String value) {
            // The public constructor allows instances beyond the constants. Equality is by value,
            // so new ContentType("a") equals ARTICLE.
            this.value = value;
        }

        /**
         * Creates a {@link ContentType} instance from a string value.
         * Returns {@link #ERROR} if the value is unsupported.
         *
         * @param value string representing the content type
         * @return corresponding {@link ContentType} instance
         */
        @NonNull
        public static ContentType fromValue(@NonNull String value) {
            // The switch throws NullPointerException for a null value, as Java string switches do.
            // Unknown codes never yield null.
            switch (value) {
                case "a":
                    return ARTICLE;
                case "b":
                    return VIDEO;
                case "c":
                    return GALLERY;
                case "d":
                    return AUDIO;
            }
            // The raw value is logged before falling back to ERROR, so unsupported codes remain
            // traceable.
            Logger2.log("err: unsupported content type '%s'.", value);
            return ERROR;
        }

        /**
         * Gets the internal string value of this content type.
         *
         * @return string identifier
         */
        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Compares this ContentType with another object for equality.
         * Equality is based on the internal string value.
         *
         * @param obj the object to compare with
         * @return true if equal, false otherwise
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            // The instanceof check lets subclasses compare equal, because the class is not final.
            if (!(obj instanceof ContentType)) {
                return false;
            }

            // The comparison is by string value, so distinct instances with the same value are
            // equal.
            return TextUtils.equals(value, ((ContentType) obj).value);
        }

        /**
         * Returns hash code of the content type based on its value.
         *
         * @return hash code integer
         */
        @Override
        public int hashCode() {
            // The hash is derived from the same value as equals, so equal types hash alike in maps
            // and sets.
            return value.hashCode();
        }
    }
}
