package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe in-memory map of values by key, the memory side of the read-through caches.
 */
public abstract class BaseCache<T> {
    @NonNull
    private final Map<String, T> entries = new ConcurrentHashMap<>();

    @Nullable
    protected T get(@Nullable String key) {
        return key == null ? null : entries.get(key);
    }

    /** A null key or value is ignored. */
    protected void put(@Nullable String key, @Nullable T value) {
        if (key != null && value != null) {
            entries.put(key, value);
        }
    }

    protected void remove(@Nullable String key) {
        if (key != null) {
            entries.remove(key);
        }
    }

    protected void clear() {
        entries.clear();
    }

    /** A copy of the entries. */
    @NonNull
    protected Map<String, T> snapshot() {
        return new HashMap<>(entries);
    }

    /** A copy of the values. */
    @NonNull
    protected List<T> values() {
        return new ArrayList<>(entries.values());
    }
}
