package app.remote.model;

import androidx.annotation.NonNull;

import java.util.Map;

import logging.ImmutableMaps;

/**
 * Model class representing a catalog structure with entries, groups, and an enabled flag.
 */
public final class Catalog {

    /**
     * Map of entry keys to {@link Entry} instances representing individual catalog entries.
     */
    @NonNull
    private final Map<String, Entry> entries;

    /**
     * Map of group names to {@link Group} instances, each group containing related entries.
     */
    @NonNull
    private final Map<String, Group> groups;

    /**
     * Flag indicating whether the catalog is enabled.
     */
    private final boolean enabled;

    /**
     * Constructs a new Catalog instance.
     *
     * @param entries  map of catalog entry keys to {@link Entry} objects
     * @param groups   map of group names to {@link Group} objects
     * @param enabled  flag indicating if the catalog is enabled
     */
    public Catalog(@NonNull Map<String, Entry> entries,
                   @NonNull Map<String, Group> groups,
                   boolean enabled) {
        // The keys of entries are not checked against each Entry's own key.
        this.entries = ImmutableMaps.immutableMap(entries);
        this.groups = ImmutableMaps.immutableMap(groups);
        // The enabled flag is independent of every Entry's active flag; neither overrides the
        // other.
        this.enabled = enabled;
    }

    /**
     * Gets the map of catalog entries.
     *
     * @return immutable map of entry keys to {@link Entry} instances
     */
    @NonNull
    public Map<String, Entry> getEntries() {
        return entries;
    }

    /**
     * Gets the map of catalog groups.
     *
     * @return immutable map of group names to {@link Group} instances
     */
    @NonNull
    public Map<String, Group> getGroups() {
        return groups;
    }

    /**
     * Returns whether the catalog is enabled.
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Represents a single catalog entry.
     * Contains a key and an active status.
     */
    public final static class Entry {

        /**
         * Key identifying this entry.
         */
        private final String key;

        /**
         * Flag indicating whether the entry is active.
         */
        private final boolean active;

        /**
         * Constructs a new Entry instance.
         *
         * @param key    string key for the entry
         * @param active flag indicating if the entry is active
         */
        public Entry(String key, boolean active) {
            // The key has no null annotation and is not validated, so null is accepted.
            this.key = key;
            this.active = active;
        }

        /**
         * Gets the key of this catalog entry.
         *
         * @return the entry's key
         */
        public String getKey() {
            return key;
        }

        /**
         * Returns whether this entry is active.
         *
         * @return true if active, false otherwise
         */
        public boolean isActive() {
            // The active flag applies only to this entry and is not combined with
            // Catalog.isEnabled().
            return active;
        }
    }

    /**
     * Represents a group of related catalog entries.
     * Contains a group name and a map of entries.
     */
    public final static class Group {

        /**
         * Name of the group.
         */
        @NonNull
        private final String name;

        /**
         * Map of entry keys to {@link Entry} objects belonging to this group.
         */
        @NonNull
        private final Map<String, Entry> entries;

        /**
         * Constructs a new Group instance.
         *
         * @param name  name of the group
         * @param entries map of entries belonging to the group
         */
        public Group(@NonNull String name, 
                     @NonNull Map<String, Entry> entries) {
            this.name = name;
            // Group entries form their own map. The same key or instance may also appear in the
            // catalog's entries, and no consistency is enforced.
            this.entries = ImmutableMaps.immutableMap(entries);
        }

        /**
         * Gets the map of entries within this group.
         *
         * @return immutable map of entry keys to {@link Entry} instances
         */
        @NonNull
        public Map<String, Entry> getEntries() {
            return entries;
        }

        /**
         * Gets the name of this group.
         *
         * @return the group name
         */
        @NonNull
        public String getName() {
            return name;
        }
    }
}
