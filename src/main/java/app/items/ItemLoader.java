/*
 * Reads go to the cache first and fall back to the repository, putting whatever is loaded into the
 * cache. Removals and stores change the cache at once and queue the matching repository call.
 */
package app.items;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.TimedEvent;

import cache.BaseCache;

import repository.ItemRepository;

import app.config.json.CollectionUtils;

import logging.MainThread;

import q4.RequestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Memory cache in front of the repository: cache changes happen at once, while repository writes
 * and deletes are handed to MainThread.
 */
final class ItemLoader extends BaseCache<TimedEvent> {
    @NonNull
    private final ItemRepository source;

    ItemLoader(@NonNull ItemRepository source) {
        this.source = source;
    }

    @Nullable
    private TimedEvent findCached(@NonNull String id) {
        return get(id);
    }

    void reset() {
        clear();
    }

    /**
     * Evicts each id first so cached reads stop returning them, then deletes the same list from
     * the repository.
     */
    void refresh(final List<String> ids) {
        for (String id : ids) {
            remove(id);
        }
        MainThread.execute(new Runnable() {
            @Override
            public void run() {
                source.deleteByKeys(ids);
            }
        });
    }

    @NonNull
    List<TimedEvent> getAllItems() {
        Map<String, TimedEvent> saved = snapshot();
        List<TimedEvent> all = source.findAll();

        // Repository rows only fill keys missing from the cache, so a cached entry wins over its
        // stored copy; the result is the cache's values after filling.
        for (TimedEvent item : all) {
            if (!saved.containsKey(item.getKey())) {
                put(item.getKey(), item);
            }
        }
        return values();
    }

    @Nullable
    TimedEvent findItem(@NonNull String tag) {
        // An empty or null tag returns null without touching the cache or repository.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        List<TimedEvent> out = findItems(Collections.singletonList(tag));
        if (out.size() > 0) {
            return out.get(0);
        } else {
            return null;
        }
    }

    @NonNull
    List<TimedEvent> findItems(@NonNull List<String> tags) {
        List<TimedEvent> fromCache = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        // Results are not in tag order: cached hits come first, then what the repository returned
        // for the rest; for example, tags [a, b] with only b cached give [b, a].
        for (String tag : tags) {
            TimedEvent found = findCached(tag);
            if (found != null) {
                fromCache.add(found);
            } else {
                missing.add(tag);
            }
        }

        // Called even when every tag was cached, with an empty list.
        List<TimedEvent> loaded = source.findAllByKeys(missing);

        for (TimedEvent item : loaded) {
            put(item.getKey(), item);
        }
        fromCache.addAll(loaded);

        return fromCache;
    }

    public void applyUpdate(@NonNull RequestConfig config) {
        List<String> tags = config.getRemovedTopicIds();
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }

        refresh(tags);
    }

    void storeItems(@Nullable final List<TimedEvent> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        for (TimedEvent item : items) {
            // Null entries are skipped for the cache, yet the whole list, nulls included, is
            // handed to insertAll.
            if (item == null) {
                continue;
            }
            put(item.getKey(), item);
        }
        MainThread.execute(new Runnable() {
            @Override
            public void run() {
                source.insertAll(items);
            }
        });
    }
}
