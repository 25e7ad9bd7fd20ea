/*
 * Maps every TaggedRepository call to a store operation keyed by Integer event id. findAll goes to
 * getAllEvents, clear to deleteAll, and updates go to modifyEvents, kept apart from the saveEvents
 * used for inserts. Unlike the case stores, no call here is answered without reaching the store.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.startup.TaggedRepository;

import java.util.List;

/**
 * Base of the per-account store of events tracked while the user is new (TABLE_NEW_USER_EVENTS).
 */
public abstract class EventModelBase extends TaggedRepository<Integer, EventData> {
    @NonNull
    public abstract List<EventData> getAllEvents();

    public abstract boolean removeEvents(@NonNull List<Integer> eventIds);

    public abstract boolean deleteAll();

    @NonNull
    public abstract List<EventData> getEventsById(@NonNull List<Integer> eventIds);

    public abstract boolean saveEvents(@NonNull List<EventData> events);

    public abstract boolean modifyEvents(@NonNull List<EventData> events);

    @Nullable
    public abstract EventData getEventById(@NonNull Integer eventId);

    /**
     * Nothing is held open between calls.
     */
    @Override
    public void prepare() {
    }

    @NonNull
    @Override
    public final List<EventData> findAllByKeys(@NonNull List<Integer> keys) {
        // The whole id list goes to the subclass in one call; what it returns for unknown ids is
        // up to getEventsById.
        return getEventsById(keys);
    }

    @NonNull
    @Override
    public final List<EventData> findAll() {
        return getAllEvents();
    }

    @Nullable
    @Override
    public final EventData findByKey(@NonNull Integer key) {
        return getEventById(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<EventData> data) {
        return saveEvents(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<EventData> data) {
        // Kept apart from insertAll, so saving new events and changing stored ones can differ in
        // the subclass.
        return modifyEvents(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<Integer> keys) {
        return removeEvents(keys);
    }

    @Override
    public final boolean clear() {
        // Unlike the case stores, clear() here reaches the store, and its result is whatever
        // deleteAll() returns.
        return deleteAll();
    }
}
