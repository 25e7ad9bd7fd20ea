/*
 * Exposes the FlagEvent cache as a topic module. create builds a MessageCache over the
 * CurrentCaseModelBase repository. get, getAll, store and accept forward to that cache, and
 * shutdown clears its memory.
 */
package app.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import q4.RequestConfig;
import controller.ControllerCallback;
import repository.CurrentCaseModelBase;
import app.model.FlagEvent;
import topics.TopicModule;

import java.util.List;

public final class MessageProvider extends TopicModule implements ControllerCallback {

    private MessageCache cache;

    @Override
    public void shutdown() {
        cache.stop();
    }

    @Override
    public void accept(@NonNull RequestConfig config) {
        cache.handleLoad(config);
    }

    /**
     * create must succeed before any other method is called, since each of them uses cache.
     */
    @Override
    public boolean create() {
        CurrentCaseModelBase source = getRepository(CurrentCaseModelBase.class);
        if (source == null) {
            return false;
        }
        cache = new MessageCache(source);
        return true;
    }

    @Override
    @Nullable
    public FlagEvent get(@Nullable String channel) {
        return cache.fetch(channel);
    }

    @Override
    @NonNull
    public List<FlagEvent> getAll(@Nullable List<String> channel) {
        return cache.fetchAll(channel);
    }

    @Override
    public void store(@Nullable FlagEvent entry) {
        cache.store(entry);
    }
}
