/*
 * Wraps the EventRepository found by create, so create must succeed before any other call. Saving
 * writes through the repository and then calls every listener; reads filter repository.getAll in
 * memory, and the count reuses that filtered list. Deletes go by event id.
 */
package events;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.EventData;
import repository.EventRepository;

/**
 * EventStore over the shared event table (repository.EventRepository, EventModel).
 */
public final class EventStoreImpl extends EventStore {
    private EventRepository repository;
    /**
     * A copy-on-write list lets addListener run while saveEvents is notifying; the loop sees a
     * snapshot and does not throw.
     */
    private final List<EventRepository.Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean create() {
        repository = getRepository(EventRepository.class);
        return repository != null;
    }

    @Override
    public void saveEvents(@NonNull List<EventData> events) {
        // Listeners are called only after the whole batch is saved, event by event: 2 events and 3
        // listeners give 6 calls, all three listeners for the first event before the second.
        repository.save(events);
        for (EventData event : events) {
            for (EventRepository.Listener listener : listeners) {
                listener.onEvent(event);
            }
        }
    }

    @NonNull
    @Override
    public List<EventData> getEventsExcluding(@NonNull List<EventData> excluded) {
        List<EventData> events = new ArrayList<>();
        // Each stored event is checked against excluded by a linear contains, so the cost grows
        // with stored times excluded events.
        for (EventData event : repository.getAll()) {
            // EventData equals by uuid.
            if (!excluded.contains(event)) {
                events.add(event);
            }
        }
        return events;
    }

    @Override
    public int countExcluding(@NonNull List<EventData> excluded) {
        // The full filtered list is built just to take its size.
        return getEventsExcluding(excluded).size();
    }

    @Override
    public void deleteEvents(@NonNull List<EventData> events) {
        List<Integer> ids = new ArrayList<>();
        for (EventData event : events) {
            // Events without an event id are skipped, so repository.delete can receive an empty
            // list.
            if (event.getEventId() != null) {
                ids.add(event.getEventId());
            }
        }
        repository.delete(ids);
    }

    @Override
    public void addListener(@NonNull EventRepository.Listener listener) {
        listeners.add(listener);
    }
}
