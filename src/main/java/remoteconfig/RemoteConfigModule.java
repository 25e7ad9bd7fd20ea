package remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.startup.ProvidingModule;
import q4.RequestConfig;

/**
 * The fetched topic cases of an account.
 */
public abstract class RemoteConfigModule extends ProvidingModule {
    @Nullable
    public abstract ActionEvent getConfig(@NonNull String topicId);

    /** Drops the update's tagged topics and keeps its fetched cases. */
    public abstract void update(@NonNull RequestConfig config);
}
