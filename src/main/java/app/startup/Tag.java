/*
 * Interns tag strings. of returns EMPTY for null or empty input, and otherwise reuses a Tag from a
 * five-entry LRU cache, creating one on a miss. Evicted values get recreated, so two Tags with the
 * same text may be different objects. For that reason equals and hashCode compare the string.
 */
package app.startup;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Tag {
    public static final Tag EMPTY = new Tag("");
    /**
     * Holds at most five entries; a sixth distinct value evicts the least recently used one.
     */
    private static final LruCache<String, Tag> CACHE = new LruCache<>(5);

    @NonNull
    private final String value;

    private Tag(@NonNull String value) {
        this.value = value;
    }

    public static Tag of(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return EMPTY;
        }
        Tag tag = CACHE.get(value);
        if (tag == null) {
            tag = new Tag(value);
            CACHE.put(value, tag);
        }
        return tag;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Tag) {
            return value.equals(((Tag) obj).value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
