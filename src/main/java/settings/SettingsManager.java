package settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigSnapshot;
import app.config2.ValueProvider;
import app.model.EventData;
import app.remote.model.Catalog;
import app.remote.model.Review;
import app.startup.ProvidingModule;

/**
 * The per-account SDK settings: event sampling, fetch state, the new-user flag and the first and
 * last login values. Getters return null when the value is absent.
 */
public abstract class SettingsManager extends ProvidingModule {

    @Nullable
    public abstract Double getSampleRate();

    @Nullable
    public abstract Review getReview();

    @Nullable
    public abstract Catalog getCatalog();

    @Nullable
    public abstract Long getLastFetchTime();

    @Nullable
    public abstract Boolean getNewUser();

    @Nullable
    public abstract EventData getPendingEvent();

    /** The local midnight of the day the active event was last logged; 0 when never set. */
    public abstract long getLastActiveDay();

    @Nullable
    public abstract ValueProvider getValueProvider();

    /** Counts the refresh requests; 0 when never set. */
    public abstract int getVersion();

    @Nullable
    public abstract Boolean isForceFetch();

    @Nullable
    public abstract Boolean getOverlayEnabled();

    /** The custom user properties the app set. */
    @Nullable
    public abstract ConfigSnapshot getUserProperties();

    @Nullable
    public abstract Long getStartTime();

    @NonNull
    public abstract Editor edit();

    /**
     * Collects changes; nothing is stored before apply().
     */
    public abstract static class Editor {
        @NonNull
        public abstract Editor putCatalog(@Nullable Catalog catalog);

        @NonNull
        public abstract Editor putPendingEvent(@Nullable EventData event);

        @NonNull
        public abstract Editor putLastActiveDay(long time);

        @NonNull
        public abstract Editor setLastFetchTime(long time);

        @NonNull
        public abstract Editor setSampleRate(double sampleRate);

        @NonNull
        public abstract Editor setValueProvider(@Nullable ValueProvider provider);

        @NonNull
        public abstract Editor setForceFetch(boolean forceFetch);

        @NonNull
        public abstract Editor putUserProperties(@Nullable ConfigSnapshot properties);

        @NonNull
        public abstract Editor setNewUser(boolean newUser);

        @NonNull
        public abstract Editor setStartTime(long time);

        @NonNull
        public abstract Editor setFirstVersionCode(int versionCode);

        @NonNull
        public abstract Editor setFirstVersionName(@Nullable String versionName);

        @NonNull
        public abstract Editor setLastSdkVersion(@Nullable String sdkVersion);

        @NonNull
        public abstract Editor setLastVersionCode(int versionCode);

        @NonNull
        public abstract Editor setLastVersionName(@Nullable String versionName);

        public abstract void apply();
    }
}
