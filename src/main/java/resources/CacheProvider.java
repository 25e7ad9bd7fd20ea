package resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.GroupEvent;

import model.TopicEventMetaModel;

import controller.ControllerCallback;

import q4.RequestConfig;

/**
 * Exposes TopicEventMetaCache lookups and forwards each request into a cache sync.
 */
public final class CacheProvider extends TopicEventMetaStore implements ControllerCallback {

    private TopicEventMetaCache cache;

    @Override
    public void accept(@NonNull RequestConfig model) {
        // Throws NullPointerException if called before create() has returned true.
        cache.sync(model);
    }

    @Override
    public boolean create() {
        TopicEventMetaModel store = getRepository(TopicEventMetaModel.class);
        // Without an EntryStore the provider cannot start, and cache stays null.
        if (store == null) return false;

        cache = new TopicEventMetaCache(store);
        return true;
    }

    @Override
    @Nullable
    public GroupEvent findTopicEventMeta(@Nullable String topicId) {
        return cache.lookup(topicId);
    }
}
