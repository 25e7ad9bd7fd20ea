/*
 * Maps the generic BaseRepository calls onto four abstract operations keyed by event name. Reads
 * go to getByKeys and get, inserts and updates both go to save, and key deletes go to delete.
 * findAll() always gives an empty list, and clear() always returns false without touching the
 * store.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ListEvent;
import app.startup.BaseRepository;

import java.util.Collections;
import java.util.List;

/**
 * Base of the shared-database store of app events and their related topics (APP_EVENT_META).
 */
public abstract class AppEventMetaRepository extends BaseRepository<String, ListEvent> {

    public abstract boolean delete(@NonNull List<String> eventNames);

    @NonNull
    public abstract List<ListEvent> getByKeys(@NonNull List<String> eventNames);

    public abstract boolean save(@NonNull List<ListEvent> metas);

    @Nullable
    public abstract ListEvent get(@NonNull String eventName);

    @NonNull
    @Override
    public final List<ListEvent> findAllByKeys(@NonNull List<String> keys) {
        return getByKeys(keys);
    }

    @NonNull
    @Override
    public final List<ListEvent> findAll() {
        // The store reads by event name only.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public final ListEvent findByKey(@NonNull String key) {
        return get(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<ListEvent> data) {
        return save(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<ListEvent> data) {
        // Updates share save() with inserts, so save must handle event names that are already
        // stored as well as new ones.
        return save(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return delete(keys);
    }

    @Override
    public final boolean clear() {
        // The store deletes by event name only.
        return false;
    }
}
