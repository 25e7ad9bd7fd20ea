/*
 * Keeps GroupEvent entries in a BaseCache keyed by string and mirrors changes into a
 * TopicEventMetaModel. sync first removes the ids listed as removed and then puts the new entries,
 * so an id that is both removed and supplied ends up present in memory. The matching store calls
 * are posted to the main thread in the same order. lookup checks memory first; on a miss it reads
 * the store and caches any hit.
 */
package resources;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.GroupEvent;

import cache.BaseCache;

import app.config.json.CollectionUtils;

import app.platform.AppExecutors;

import model.TopicEventMetaModel;

import q4.RequestConfig;

/**
 * In-memory GroupEvent cache backed by a TopicEventMetaModel. Memory is updated at once, while store
 * writes are posted to the main thread.
 */
public final class TopicEventMetaCache extends BaseCache<GroupEvent> {

    @NonNull
    private final TopicEventMetaModel store;

    TopicEventMetaCache(@NonNull TopicEventMetaModel store) {
        this.store = store;
    }

    public void sync(@NonNull RequestConfig model) {
        removeEntries(model);
        addEntries(model);
    }

    private void removeEntries(@NonNull RequestConfig model) {
        var ids = model.getRemovedTopicIds();
        if (CollectionUtils.isEmpty(ids)) return;

        // Keys come from model.getRemovedTopicIds(), but adds are keyed by entry.getKey().
        for (final String id : ids) remove(id);
        //noinspection Convert2Lambda
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                store.deleteByKeys(ids);
            }
        });
    }

    @Nullable
    private GroupEvent findCached(@NonNull String key) {
        return get(key);
    }

    private void addEntries(@NonNull RequestConfig model) {
        var entries = model.getTopicEventMetas();
        if (CollectionUtils.isEmpty(entries)) return;

        for (GroupEvent entry : entries) put(entry.getKey(), entry);
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                store.insertAll(entries);
            }
        });
    }

    @Nullable
    GroupEvent lookup(@Nullable String key) {
        // Null or empty keys return null without touching memory or the store.
        if (TextUtils.isEmpty(key)) return null;

        GroupEvent value = findCached(key);
        if (value != null) return value;

        value = store.findByKey(key);
        // A store miss is not cached, so each lookup of an absent key reads the store again.
        if (value != null) put(key, value);
        return value;
    }
}
