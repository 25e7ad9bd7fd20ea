/*
 * Copies the snapshot's entries into a new map, adds one entry tagged with a content type fixed by
 * the method that was called, and returns a new snapshot, leaving the given snapshot's map
 * unchanged.
 */
package app.property;

import androidx.annotation.NonNull;

import app.config2.ConfigSnapshot;
import app.remote.model.ContentBlock;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the next snapshot of the user properties with one value set. The version goes up by one,
 * since snapshots of the same version count as equal.
 */
final class PrefsKeys {

    private PrefsKeys() {
    }

    @NonNull
    static ConfigSnapshot putDouble(@NonNull ConfigSnapshot snapshot, @NonNull String key, double value) {
        // The tag depends only on the method: doubles get VIDEO, ints AUDIO, strings ARTICLE and
        // booleans GALLERY.
        return put(snapshot, key, ContentBlock.ContentType.VIDEO, value);
    }

    @NonNull
    static ConfigSnapshot putLevel(@NonNull ConfigSnapshot snapshot, @NonNull String key, int value) {
        return put(snapshot, key, ContentBlock.ContentType.AUDIO, value);
    }

    @NonNull
    static ConfigSnapshot putString(@NonNull ConfigSnapshot snapshot, @NonNull String key, String value) {
        return put(snapshot, key, ContentBlock.ContentType.ARTICLE, value);
    }

    @NonNull
    static ConfigSnapshot putBoolean(@NonNull ConfigSnapshot snapshot, @NonNull String key, boolean value) {
        return put(snapshot, key, ContentBlock.ContentType.GALLERY, value);
    }

    @NonNull
    private static ConfigSnapshot put(@NonNull ConfigSnapshot snapshot, @NonNull String key,
                                      @NonNull ContentBlock.ContentType type, Object value) {
        // The copy keeps the old map unchanged, and an existing key is replaced. For example,
        // version 4 holding {a}, with b put, gives version 5 holding {a, b}.
        Map<String, ConfigSnapshot.ConfigEntry> entries = new HashMap<>(snapshot.getEntries());
        ConfigSnapshot.ConfigEntry entry = new ConfigSnapshot.ConfigEntry(type);
        entry.setValue(value);
        entries.put(key, entry);
        return new ConfigSnapshot(entries, snapshot.getVersion() + 1);
    }
}
