/*
 * Keeps ProviderEvent items in memory on top of a TopicMetaModel store. Reads check memory first
 * and fall back to the store. Changes from a RequestConfig update memory at once, while the
 * matching store writes are posted through AppExecutors.postToMain. getAll pulls the whole store
 * in once and afterwards serves only from memory, relying on handleChanges and getOrFetch to keep
 * it current.
 */
package repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ProviderEvent;

import cache.BaseCache;

import app.config.json.CollectionUtils;

import app.platform.AppExecutors;

import model.TopicMetaModel;

import q4.RequestConfig;

import java.util.List;
import java.util.Map;

final class TopicMetaCache extends BaseCache<ProviderEvent> {

    @NonNull
    private final TopicMetaModel store;

    /**
     * Set true after the first getAll; nothing here ever sets it back to false.
     */
    private boolean loaded = false;

    TopicMetaCache(@NonNull final TopicMetaModel store) {
        this.store = store;
    }

    @NonNull
    List<ProviderEvent> getAll() {
        if (!loaded) {
            // Entries already cached win: a store item whose key is in this snapshot is skipped,
            // so a newer in-memory value is not replaced by the stored copy.
            final Map<String, ProviderEvent> items = this.snapshot();
            for (final ProviderEvent item : store.findAll()) {
                if (!items.containsKey(item.getKey())) {
                    put(item.getKey(), item);
                }
            }
            loaded = true;
        }
        return values();
    }

    private ProviderEvent getCached(@NonNull final String key) {
        return get(key);
    }

    @Nullable
    ProviderEvent getOrFetch(@Nullable final String key) {

        // Null and empty keys return null without touching memory or the store.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        final ProviderEvent cached = getCached(key);
        if (cached != null) {

            return cached;
        }

        // On a cache miss the store is asked; a found item is cached so the next call hits memory,
        // but a missing one is not cached, so each later lookup for it queries the store again.
        final ProviderEvent item = store.findByKey(key);

        if (item != null) {

            put(key, item);
        }

        return item;
    }

    private void removeAll(@Nullable final List<String> keys) {

        if (CollectionUtils.isEmpty(keys)) {
            return;
        }

        for (final String key : keys) {
            remove(key);
        }

        // Memory is updated right away, and the store delete is only posted to run later.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                store.deleteByKeys(keys);
            }
        });
    }

    private void saveAll(@Nullable final List<ProviderEvent> items) {

        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        for (final ProviderEvent item : items) {
            put(item.getKey(), item);
        }

        // As with removal, the store insert is posted after memory has already been updated.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                store.insertAll(items);
            }
        });
    }

    public void handleChanges(@NonNull final RequestConfig config) {

        // Removals run before saves, so a key that appears in both lists ends up present in
        // memory.
        removeAll(config.getRemovedTopicIds());

        saveAll(config.getTopicMetas());
    }
}
