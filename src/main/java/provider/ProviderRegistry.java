package provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model.ProviderEvent;
import app.startup.ProvidingDependency;

/**
 * The topic metas, shared by all accounts.
 */
public abstract class ProviderRegistry extends ProvidingDependency {
    @NonNull
    public abstract List<ProviderEvent> getProviders();

    @Nullable
    public abstract ProviderEvent findProvider(@Nullable String topicId);
}
