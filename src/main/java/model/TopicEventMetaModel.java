/*
 * Maps the generic BaseRepository operations onto query, replace, delete and get, which a subclass
 * supplies. There is no read-all method, so findAll and clear do no store work. Insert and update
 * both go through replace.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.GroupEvent;
import app.startup.BaseRepository;

import java.util.Collections;
import java.util.List;

/**
 * Base of the shared-database store of the event names bound to each topic (TOPIC_EVENT_META).
 */
public abstract class TopicEventMetaModel extends BaseRepository<String, GroupEvent> {
    @NonNull
    public abstract List<GroupEvent> query(@NonNull List<String> topicIds);

    public abstract boolean replace(@NonNull List<GroupEvent> topicEventMetas);

    public abstract boolean delete(@NonNull List<String> topicIds);

    @Nullable
    public abstract GroupEvent get(@NonNull String topicId);

    @NonNull
    @Override
    public final List<GroupEvent> findAllByKeys(@NonNull List<String> keys) {
        // The keys go to query unchanged; how missing ids are handled is up to the subclass.
        return query(keys);
    }

    @NonNull
    @Override
    public final List<GroupEvent> findAll() {
        // The store reads by topic id only.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public final GroupEvent findByKey(@NonNull String key) {
        return get(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<GroupEvent> data) {
        // Insert and update both call replace, so inserting a topic that already has a row
        // replaces it.
        return replace(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<GroupEvent> data) {
        return replace(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return delete(keys);
    }

    @Override
    public final boolean clear() {
        // The store deletes by topic id only.
        return false;
    }
}
