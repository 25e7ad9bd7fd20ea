/*
 * Serves event definitions by key from an in-memory cache that falls back to the repository on a
 * miss and caches what it finds. update replaces the whole cache with the list carried by a
 * request config and hands that same list to the repository for saving on the main thread, so
 * later misses also find the new definitions.
 */
package app.appevents;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import cache.BaseCache;
import app.config.json.CollectionUtils;
import logging.Logger2;
import app.platform.AppExecutors;
import app.model.ListEvent;
import repository.AppEventMetaRepository;
import q4.RequestConfig;

public final class AppEventCache extends BaseCache<ListEvent> {
    @NonNull
    private final AppEventMetaRepository dataSource;

    AppEventCache(@NonNull AppEventMetaRepository dataSource) {
        this.dataSource = dataSource;
    }

    @Nullable
    private ListEvent findCached(@NonNull String key) {
        return get(key);
    }

    @Nullable
    private ListEvent validateEvent(@NonNull String key, @Nullable ListEvent event) {
        if (event == null) {
            Logger2.error("logAppEvent error: app event '%s' is not found.", key);
            return null;
        } else {
            return event;
        }
    }

    @Nullable
    ListEvent getEvent(@NonNull String key) {
        // An empty or null key returns null before any lookup, and unlike a key that is not found,
        // it is not logged.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        ListEvent event = findCached(key);
        if (event == null) {
            event = dataSource.get(key);
            // Only a found event is cached, so a missing key goes back to the repository on every
            // call.
            if (event != null) put(key, event);
        }

        return validateEvent(key, event);
    }

    public void update(@NonNull RequestConfig configuration) {
        final List<ListEvent> factories = configuration.getAppEventMetas();

        if (CollectionUtils.isEmpty(factories)) return;
        clear();
        for (ListEvent factory : factories) {
            put(factory.getKey(), factory);
        }
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                dataSource.save(factories);
            }
        });
    }
}
