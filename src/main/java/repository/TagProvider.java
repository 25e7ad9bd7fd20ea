package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ProviderEvent;

import storage.ProviderEventStore;

import controller.ControllerCallback;

import provider.BaseProvider;

import q4.RequestConfig;

import java.util.List;

public final class TagProvider extends BaseProvider implements ControllerCallback {

    private TagRepository manager;

    /**
     * Returns false when no ProviderEventStore is available. The other methods use manager, so
     * they need a successful initialize first.
     */
    @Override
    public boolean initialize() {

        final ProviderEventStore store = getRepository(ProviderEventStore.class);

        if (store == null) {
            return false;
        }

        manager = new TagRepository(store);
        return true;
    }

    @Override
    public void handleChanges(@NonNull final RequestConfig processor) {
        manager.handleChanges(processor);
    }

    @NonNull
    @Override
    public List<ProviderEvent> getProviders() {
        return manager.getAll();
    }

    @Nullable
    @Override
    public ProviderEvent findProvider(@Nullable final String key) {
        // A null or empty key returns null without any lookup.
        return manager.getOrFetch(key);
    }
}
