package v4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import app.remote.model.Link;
import app.startup.ProvidingModule;
import flags.VariationFlagsApi;

/**
 * The A/B variation side of an account: topic variables, their listeners and the topics to fetch.
 */
public abstract class BaseVariationManager extends ProvidingModule {
    @NonNull
    private volatile List<String> disabledKeys = Collections.emptyList();

    public abstract void clearListeners();

    public abstract void addListener(@NonNull VariationListener listener);

    public abstract void removeListener(@NonNull VariationListener listener);

    @Nullable
    public abstract <T> T getVariable(@NonNull String topic, @NonNull String key, @NonNull Class<T> type);

    /** The tracked topics with their stored case ids. */
    @NonNull
    public abstract List<Link> getAllTopics();

    @Nullable
    public abstract VariationFlagsApi getVariationFlags(@NonNull String topic);

    public abstract void cacheTopics(@NonNull List<String> topics);

    /** The modules the app turned off. */
    public void setDisabledKeys(@Nullable List<String> keys) {
        disabledKeys = keys == null ? Collections.<String>emptyList() : keys;
    }

    @Override
    public void shutdown() {
        clearListeners();
    }
}
