package app.sync2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;

import locallife.LocalLifeTopicRepository;

import logging.MainThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import controller.ControllerCallback;

import q4.RequestConfig;

/**
 * Keeps an in-memory map keyed by ActionEvent.getKey() alongside the local-life topic store. The map changes at
 * once, while store writes and deletes are queued through MainThread.execute.
 */
public final class ItemCacheImpl extends ItemCache implements ControllerCallback {

    private LocalLifeTopicRepository topicStore;

    /**
     * Nothing here clears this map. Entries leave it only through removeByIds.
     */
    @NonNull
    private Map<String, ActionEvent> items = new ConcurrentHashMap<>();

    private void removeByIds(@Nullable final List<String> ids) {
        // A null or empty list returns early, so no delete is queued.
        if (ids == null || ids.size() <= 0) return;
        for (String id : ids) {
            items.remove(id);
        }
        // The queued delete uses the same ids list object that was passed in. It drops the ids from
        // the map again, since a getItems before it ran loaded them back from the store.
        MainThread.execute(new Runnable() {
            @Override
            public void run() {
                topicStore.delete(ids);
                for (String id : ids) {
                    items.remove(id);
                }
            }
        });
    }

    @Override
    public void accept(@NonNull RequestConfig config) {
        removeByIds(config.getRemovedTopicIds());
    }

    @Override
    public boolean create() {
        // topicStore must be set before any other method runs. This returns false when no
        // local-life topic store is available.
        return (topicStore = getRepository(LocalLifeTopicRepository.class)) != null;
    }

    @Override
    public List<ActionEvent> getItems() {
        // getAll() must not return null. Loaded entries overwrite in-memory ones with the same
        // key, and the caller gets a new list.
        List<ActionEvent> actionEvents = topicStore.getAll();
        if (actionEvents.size() > 0) {
            for (ActionEvent actionEvent : actionEvents) {
                items.put(actionEvent.getKey(), actionEvent);
            }
        }
        return new ArrayList<>(items.values());
    }

    @Override
    public void setItems(final List<ActionEvent> items) {
        // items must not be null. An empty list neither changes the map nor queues a save. Where
        // keys repeat, the last entry wins in the map.
        if (items.size() <= 0) return;
        for (ActionEvent actionEvent : items) {
            this.items.put(actionEvent.getKey(), actionEvent);
        } MainThread.execute(new Runnable() {
            @Override
            public void run() {
                // Saves the list as passed, repeated keys included.
                topicStore.save(items);
            }
        });
    }
}
