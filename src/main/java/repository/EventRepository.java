package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.startup.BaseRepository;

import java.util.List;

/**
 * Base of the shared-database store of tracked events (TABLE_EVENTS); the repository calls map
 * onto its own.
 */
public abstract class EventRepository extends BaseRepository<Integer, EventData> {

    /** Told of each event saved through events.EventStore (the uploader). */
    public interface Listener {
        void onEvent(@NonNull EventData event);
    }

    public abstract boolean delete(@NonNull List<Integer> eventIds);

    public abstract boolean deleteAll();

    @NonNull
    public abstract List<EventData> getByKeys(@NonNull List<Integer> eventIds);

    @NonNull
    public abstract List<EventData> getAll();

    public abstract boolean save(@NonNull List<EventData> events);

    @Nullable
    public abstract EventData get(@NonNull Integer eventId);

    @NonNull
    @Override
    public final List<EventData> findAllByKeys(@NonNull List<Integer> keys) {
        return getByKeys(keys);
    }

    @NonNull
    @Override
    public final List<EventData> findAll() {
        return getAll();
    }

    @Nullable
    @Override
    public final EventData findByKey(@NonNull Integer key) {
        return get(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<EventData> data) {
        return save(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<EventData> data) {
        // Rows are only ever inserted: a stored event cannot be rewritten here.
        return false;
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<Integer> keys) {
        return delete(keys);
    }

    @Override
    public final boolean clear() {
        return deleteAll();
    }
}
