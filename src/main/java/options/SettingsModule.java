/*
 * Reads and writes the SettingsManager values in the account's PreferenceStore, each under a key
 * name from AccountProfile, except the user properties, which use ContentMetadata.getBrand().
 * create() looks up the three dependencies and must return true before any getter or edit() is
 * used. Getters read a typed value by key, and three of them turn a missing value into 0 or false.
 * edit() wraps a store editor whose setters put values under the same keys the getters read, and
 * its apply() saves them.
 */
package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigSnapshot;
import app.config2.ValueProvider;
import app.model.EventData;
import app.remote.model.Catalog;
import app.remote.model.Review;
import model.AccountProfile;
import model.ContentMetadata;
import model.TypedKey;
import prefs.PreferenceStore;
import settings.SettingsManager;

/**
 * SettingsManager over the account's PreferenceStore, with the key names of AccountProfile.
 */
public final class SettingsModule extends SettingsManager {
    /**
     * Set in create(); the getters and edit() dereference these fields, so they work only after
     * create() has returned true.
     */
    private PreferenceStore store;
    /**
     * Supplies the key name of every value except the user properties.
     */
    private AccountProfile keys;
    /**
     * Only getBrand() is used, as the key of the user properties.
     */
    private ContentMetadata metadata;

    @Override
    public boolean create() {
        // Lookups stop at the first missing dependency, so a false result can leave the later
        // fields null.
        if ((store = getDependency(PreferenceStore.class)) == null) return false;
        if ((metadata = getDependency(ContentMetadata.class)) == null) return false;
        return (keys = getDependency(AccountProfile.class)) != null;
    }

    @Override
    public void shutdown() {
    }

    @Nullable
    @Override
    public Double getSampleRate() {
        return store.getValue(keys.getQuery(), TypedKey.DOUBLE_TYPE);
    }

    @Nullable
    @Override
    public Review getReview() {
        return store.getValue(keys.getIcon(), TypedKey.REVIEW_TYPE);
    }

    @Nullable
    @Override
    public Catalog getCatalog() {
        return store.getValue(keys.getIcon(), TypedKey.CATALOG_TYPE);
    }

    @Nullable
    @Override
    public Long getLastFetchTime() {
        return store.getValue(keys.getDescription(), TypedKey.LONG_TYPE);
    }

    @Nullable
    @Override
    public Boolean getNewUser() {
        return store.getValue(keys.getCategory(), TypedKey.BOOLEAN_TYPE);
    }

    @Nullable
    @Override
    public EventData getPendingEvent() {
        return store.getValue(keys.getRegion(), TypedKey.EVENT_DATA_TYPE);
    }

    @Override
    public long getLastActiveDay() {
        Long time = store.getValue(keys.getGroup(), TypedKey.LONG_TYPE);
        // With nothing stored yet this gives 0L rather than null, to fit the primitive return
        // type.
        return time == null ? 0L : time;
    }

    @Nullable
    @Override
    public ValueProvider getValueProvider() {
        return store.getValue(keys.getEmail(), TypedKey.VALUE_PROVIDER_TYPE);
    }

    @Override
    public int getVersion() {
        Integer version = store.getValue(keys.getBody(), TypedKey.INTEGER_TYPE);
        // Missing reads as 0, so the first setForceFetch(true) writes version 1.
        return version == null ? 0 : version;
    }

    @Nullable
    @Override
    public Boolean isForceFetch() {
        // Never stored yet means no forced fetch: ConfigFetcher unboxes the answer.
        Boolean force = store.getValue(keys.getAccessToken(), TypedKey.BOOLEAN_TYPE);
        // A stored false and no stored value both give false, so the Boolean returned here is
        // never null.
        return force != null && force;
    }

    @Nullable
    @Override
    public Boolean getOverlayEnabled() {
        // The install is new until the first successful fetch ends that phase.
        return getNewUser();
    }

    /**
     * putUserProperties writes the same ContentMetadata key, so the two stay paired.
     */
    @Nullable
    @Override
    public ConfigSnapshot getUserProperties() {
        // The key ConfigCache reads the user properties from for the requests.
        return store.getValue(metadata.getBrand(), TypedKey.CONFIG_SNAPSHOT_TYPE);
    }

    @Nullable
    @Override
    public Long getStartTime() {
        return store.getValue(keys.getXml(), TypedKey.LONG_TYPE);
    }

    @NonNull
    @Override
    public SettingsManager.Editor edit() {
        // Each call opens a new store editor; values put through it are handed to that editor and
        // saved by Editor.apply().
        return new Editor(store.openEditor());
    }

    /**
     * An inner class so its setters can reach the outer keys, metadata and getVersion().
     */
    private final class Editor extends SettingsManager.Editor {
        @NonNull
        private final PreferenceStore.PreferenceEditor editor;

        Editor(@NonNull PreferenceStore.PreferenceEditor editor) {
            this.editor = editor;
        }

        /**
         * Passes the value on as given, so primitive arguments arrive boxed (long as Long, int as
         * Integer, double as Double), which are the types the getters ask for. Returning this lets
         * setters chain.
         */
        private SettingsManager.Editor put(@NonNull String key, @Nullable Object value) {
            editor.putValue(key, value);
            return this;
        }

        @NonNull
        @Override
        public SettingsManager.Editor putCatalog(@Nullable Catalog catalog) {
            return put(keys.getIcon(), catalog);
        }

        @NonNull
        @Override
        public SettingsManager.Editor putPendingEvent(@Nullable EventData event) {
            return put(keys.getRegion(), event);
        }

        @NonNull
        @Override
        public SettingsManager.Editor putLastActiveDay(long time) {
            // Same key as getLastActiveDay, so this value is what that getter reads back.
            return put(keys.getGroup(), time);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setLastFetchTime(long time) {
            return put(keys.getDescription(), time);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setSampleRate(double sampleRate) {
            return put(keys.getQuery(), sampleRate);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setValueProvider(@Nullable ValueProvider provider) {
            return put(keys.getEmail(), provider);
        }

        /** A new request also counts up the version, which tells a fetch it was asked again. */
        @NonNull
        @Override
        public SettingsManager.Editor setForceFetch(boolean forceFetch) {
            if (forceFetch) {
                // getVersion() reads the store: a stored 3 writes 4, and nothing stored writes 1.
                // A false request leaves the version as it is.
                put(keys.getBody(), getVersion() + 1);
            }
            return put(keys.getAccessToken(), forceFetch);
        }

        @NonNull
        @Override
        public SettingsManager.Editor putUserProperties(@Nullable ConfigSnapshot properties) {
            // Same key that getUserProperties reads.
            return put(metadata.getBrand(), properties);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setNewUser(boolean newUser) {
            return put(keys.getCategory(), newUser);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setStartTime(long time) {
            return put(keys.getXml(), time);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setFirstVersionCode(int versionCode) {
            return put(keys.getWebsite(), versionCode);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setFirstVersionName(@Nullable String versionName) {
            return put(keys.getVersion(), versionName);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setLastSdkVersion(@Nullable String sdkVersion) {
            return put(keys.getContent(), sdkVersion);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setLastVersionCode(int versionCode) {
            return put(keys.getColor(), versionCode);
        }

        @NonNull
        @Override
        public SettingsManager.Editor setLastVersionName(@Nullable String versionName) {
            return put(keys.getChannel(), versionName);
        }

        @Override
        public void apply() {
            // Hands the save of everything put through this Editor to the store editor's apply().
            editor.apply();
        }
    }
}
