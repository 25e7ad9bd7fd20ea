/*
 * Backs TopicMetaStore with a TopicMetaCache. create finds the TopicMetaModel repository and
 * builds the cache, accept forwards RequestConfig changes to it, and both lookups read through it.
 * create must succeed before any other method is called, because manager stays null otherwise and
 * the other methods use it directly.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ProviderEvent;

import model.TopicMetaModel;

import controller.ControllerCallback;

import provider.TopicMetaStore;

import q4.RequestConfig;

import java.util.List;

public final class TopicMetaProvider extends TopicMetaStore implements ControllerCallback {

    private TopicMetaCache manager;

    @Override
    public boolean create() {

        final TopicMetaModel store = getRepository(TopicMetaModel.class);

        if (store == null) {
            // Without the repository, creation reports failure and no cache is built.
            return false;
        }

        manager = new TopicMetaCache(store);
        return true;
    }

    @Override
    public void accept(@NonNull final RequestConfig config) {
        manager.handleChanges(config);
    }

    @NonNull
    @Override
    public List<ProviderEvent> getTopicMetas() {
        return manager.getAll();
    }

    @Nullable
    @Override
    public ProviderEvent findTopicMeta(@Nullable final String key) {
        // Null or empty keys yield null; otherwise the cache is checked first and the store
        // second.
        return manager.getOrFetch(key);
    }
}
