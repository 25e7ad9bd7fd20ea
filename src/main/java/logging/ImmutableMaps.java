package logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only copies for the immutable models: later changes to the source do not show through, and
 * null becomes empty.
 */
public final class ImmutableMaps {

    private ImmutableMaps() {
    }

    @NonNull
    public static <T> List<T> immutableList(@Nullable List<? extends T> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

    @NonNull
    public static <K, V> Map<K, V> immutableMap(@Nullable Map<? extends K, ? extends V> map) {
        if (map == null || map.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
    }

    /** Strings cannot change, so the value itself is kept; null stays null. */
    @Nullable
    public static String copyString(@Nullable String value) {
        return value;
    }
}
