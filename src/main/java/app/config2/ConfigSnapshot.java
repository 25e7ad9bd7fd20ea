package app.config2;

import androidx.annotation.NonNull;

import app.remote.model.ContentBlock;
import logging.ImmutableMaps;

import java.util.Map;

/**
 * Holds a map of configuration keys to their entries, together with
 * a version number. Equality and hash code depend on the version only.
 */
public final class ConfigSnapshot {

    /**
     * Stores the value for a configuration key together with its
     * `ContentType`.
     */
    public static class ConfigEntry {
        @NonNull
        private final ContentBlock.ContentType type;

        /**
         * Not set by the constructor, so it stays null until setValue is called.
         */
        private Object value;

        public ConfigEntry(@NonNull ContentBlock.ContentType type) {
            this.type = type;
        }

        @NonNull
        public ContentBlock.ContentType getType() {
            return this.type;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private final int version;

    @NonNull
    private final Map<String, ConfigEntry> entries;

    /**
     * Creates a new instance.
     *
     * @param entries Map of configuration keys to a `ConfigEntry`; a
     *                copy of it is stored.
     */
    public ConfigSnapshot(@NonNull Map<String, ConfigEntry> entries, int version) {
        this.version = version;

        // ConfigEntry has a setter, so entries reached through this map can still change their
        // value after the snapshot is built.
        this.entries = ImmutableMaps.immutableMap(entries);
    }

    /**
     * @return The stored map of configuration keys to entries.
     */
    @NonNull
    public Map<String, ConfigEntry> getEntries() {
        return entries;
    }

    /**
     * @return The version of the configuration snapshot
     */
    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ConfigSnapshot)) {
            return false;
        }

        ConfigSnapshot other = (ConfigSnapshot) obj;

        // Two snapshots with the same version are equal even when their entries differ, so a
        // changed map needs a new version to be told apart.
        return version == other.version;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the version.
        return version;
    }
}
