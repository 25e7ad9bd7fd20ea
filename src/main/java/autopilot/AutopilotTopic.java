package autopilot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A remote-config topic as the app sees it: its typed values, its metrics, whether its config is
 * fetched, and a listener for the end of its fetch. com.briverex.alliance.core.AutopilotTopic
 * implements it through calls to the SDK's provider.
 */
public interface AutopilotTopic {

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    double getDouble(@NonNull String key, double defaultValue);

    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * Logs a metric of this topic. A null value is how remove() works.
     */
    void putDouble(@NonNull String key, @Nullable Double value);

    void remove(@NonNull String key);

    @NonNull
    Status getStatus();

    /**
     * Called on the main thread each time the topic's config fetch finishes. Null removes it.
     */
    void setOnFetchedListener(@Nullable Callback callback);

    interface Callback {
        void onFetched();
    }
}
