/*
 * Wraps the list returned by ImmutableMaps.immutableList and exposes only indexed reads, the size
 * and the wrapped list itself.
 */
package app.model3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import logging.ImmutableMaps;

public final class ReadOnlyList<T> {
    @NonNull
    private final List<T> items;

    public ReadOnlyList(@Nullable List<T> items) {
        this.items = ImmutableMaps.immutableList(items);
    }

    public T get(int index) {
        return items.get(index);
    }

    @NonNull
    public List<T> getItems() {
        return items;
    }

    public int size() {
       return items.size();
    }
}
