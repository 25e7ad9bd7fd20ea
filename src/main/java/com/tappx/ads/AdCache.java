/*
 * Keeps ad objects in a process-wide map keyed by an integer id, each paired with a weak reference
 * to its listener. Every put first drops entries whose listener has been garbage collected, then
 * refuses new ads once the map is over its size limit. removeEntry returns an entry and deletes it
 * in one step, and a put with an existing id replaces that entry.
 */
package com.tappx.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdCache {
    private static final AdCache instance = new AdCache();

    @NonNull
    private static final Map<Integer, CacheEntry> entries = Collections.synchronizedMap(new HashMap<Integer, CacheEntry>()); // In memory cache

    public static AdCache getInstance() {
        return instance;
    }

    /**
     * Iterating a synchronized map needs the map's own lock held, or a concurrent put or remove
     * can throw ConcurrentModificationException.
     */
    private synchronized void evictClearedEntries() {
        synchronized (entries) {
            Iterator<Map.Entry<Integer, CacheEntry>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().getListenerRef().get() == null) {
                    it.remove();
                }
            }
        }
    }

    public void putEntry(int id, AdListenerRef listener, AdObject value) {
        evictClearedEntries();
        // The check runs before the insert, so a put at exactly 50 entries still succeeds and
        // brings the map to 51. Every later put is silently dropped until entries are removed or
        // evicted.
        if (entries.size() > 50) {
            return;
        }
        CacheEntry cacheEntry = new CacheEntry(value, listener);
        entries.put(id, cacheEntry);
    }

    public CacheEntry removeEntry(int id) {
        return entries.remove(id);
    }

    public static class CacheEntry {
        @NonNull
        private final AdObject value;
        private final WeakReference<AdListenerRef> listener;

        public CacheEntry(@NonNull AdObject value, @Nullable AdListenerRef listener) {
            this.value = value;
            // Only the listener is held weakly. Once it is collected, the next putEntry evicts
            // this entry together with its ad.
            this.listener = new WeakReference<>(listener);
        }

        @NonNull
        public AdObject getValue() {
            return value;
        }

        public WeakReference<AdListenerRef> getListenerRef() {
            return listener;
        }
    }
}
