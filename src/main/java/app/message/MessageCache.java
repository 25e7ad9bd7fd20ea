/*
 * Serves FlagEvent lookups from memory first, asks the repository only for keys not held, and
 * caches what comes back. Stores and removals change memory straight away but defer the repository
 * write to a runnable, so a read right after a store is answered from memory.
 */
package app.message;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import q4.RequestConfig;
import repository.CurrentCaseModelBase;
import app.model.FlagEvent;
import app.config.json.CollectionUtils;
import cache.BaseCache;
import app.platform.AppExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory read-through cache over CurrentCaseModelBase, keyed by getKey(). Writes reach memory
 * at once, and reach the repository later through AppExecutors.postToMain.
 */
final class MessageCache extends BaseCache<FlagEvent> {

    @NonNull
    private final CurrentCaseModelBase source;

    MessageCache(@NonNull CurrentCaseModelBase source) {
        this.source = source;
    }

    @Nullable
    private FlagEvent getCached(@NonNull String key) {
        return get(key);
    }

    void stop() {
        clear();
    }

    @Nullable
    FlagEvent fetch(@Nullable String key) {
        // A null or empty key returns null without touching the cache or the repository.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Delegates to fetchAll with one key, so a miss queries the repository and caches the
        // result.
        List<FlagEvent> result = fetchAll(Collections.singletonList(key));
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    @NonNull
    List<FlagEvent> fetchAll(@Nullable List<String> keys) {
        List<FlagEvent> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(keys)) {
            return result;
        }
        // Example: for keys [a, b, c] with only b cached, result holds [b] and missingKeys holds
        // [a, c], and the repository is then queried once for both.
        List<String> missingKeys = new ArrayList<>();
        for (String key : keys) {
            FlagEvent entry = getCached(key);
            if (entry != null) {
                result.add(entry);
            } else {
                missingKeys.add(key);
            }
        }
        if (missingKeys.size() <= 0) {
            return result;
        }
        List<FlagEvent> entries = source.findAllByKeys(missingKeys);
        for (FlagEvent entry : entries) {
            put(entry.getKey(), entry);
        }
        // Repository entries are appended after the cached ones, so the result order need not
        // match the key order.
        result.addAll(entries);
        return result;
    }

    public void handleLoad(@NonNull RequestConfig config) {
        // Removed topic ids are used as cache keys: they are evicted from memory now and deleted
        // from the repository later.
        List<String> tags = config.getRemovedTopicIds();
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }
        for (String tag : tags) {
            remove(tag);
        }
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                source.deleteByKeys(tags);
            }
        });
    }

    void store(@Nullable FlagEvent entry) {
        if (entry == null) {
            return;
        }
        storeAll(Collections.singletonList(entry));
    }

    void storeAll(@Nullable final List<FlagEvent> entries) {
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        for (FlagEvent entry : entries) {
            put(entry.getKey(), entry);
        }
        // The same list reference is passed to insertAll when the runnable runs.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                source.insertAll(entries);
            }
        });
    }
}
