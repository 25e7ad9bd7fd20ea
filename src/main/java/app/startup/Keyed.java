/*
 * Base class for data items that carry an immutable, possibly null key, which repositories and
 * caches use to find them.
 */
package app.startup;

import androidx.annotation.Nullable;

public abstract class Keyed<T> {

    @Nullable
    private final T key;

    protected Keyed(@Nullable T key) {
        this.key = key;
    }

    @Nullable
    public T getKey() {
        return key;
    }
}
