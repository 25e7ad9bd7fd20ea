/*
 * Maps the generic BaseRepository operations onto query, queryAll, replace, delete and get, which
 * a subclass supplies. Unlike the event meta store it can read all rows, so findAll returns them
 * and clear deletes them. Insert and update both go through replace.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ProviderEvent;
import app.startup.BaseRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the shared-database store of topic metadata (TOPIC_META).
 */
public abstract class TopicMetaModel extends BaseRepository<String, ProviderEvent> {
    @NonNull
    public abstract List<ProviderEvent> query(@NonNull List<String> topicIds);

    @NonNull
    public abstract List<ProviderEvent> queryAll();

    public abstract boolean replace(@NonNull List<ProviderEvent> topicMetas);

    public abstract boolean delete(@NonNull List<String> topicIds);

    @Nullable
    public abstract ProviderEvent get(@NonNull String topicId);

    @NonNull
    @Override
    public final List<ProviderEvent> findAllByKeys(@NonNull List<String> keys) {
        return query(keys);
    }

    @NonNull
    @Override
    public final List<ProviderEvent> findAll() {
        return queryAll();
    }

    @Nullable
    @Override
    public final ProviderEvent findByKey(@NonNull String key) {
        return get(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<ProviderEvent> data) {
        // Insert and update both call replace, so inserting an existing topic replaces its
        // metadata.
        return replace(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<ProviderEvent> data) {
        return replace(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return delete(keys);
    }

    @Override
    public final boolean clear() {
        // Reads every row only to collect its key, then deletes by those keys; on an empty store
        // delete gets an empty list, and its result is returned.
        List<String> keys = new ArrayList<>();
        for (ProviderEvent topicMeta : queryAll()) {
            keys.add(topicMeta.getKey());
        }
        return delete(keys);
    }
}
