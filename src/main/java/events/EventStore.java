package events;

import androidx.annotation.NonNull;

import java.util.List;

import app.model.EventData;
import app.startup.ProvidingDependency;
import repository.EventRepository;

/**
 * The tracked events waiting for upload (the shared event table), as the uploader sees them:
 * saving tells the listeners, reading leaves out the events already in flight.
 */
public abstract class EventStore extends ProvidingDependency {

    /** Saves the events and tells each listener about each of them. */
    public abstract void saveEvents(@NonNull List<EventData> events);

    @NonNull
    public abstract List<EventData> getEventsExcluding(@NonNull List<EventData> excluded);

    public abstract int countExcluding(@NonNull List<EventData> excluded);

    public abstract void deleteEvents(@NonNull List<EventData> events);

    public abstract void addListener(@NonNull EventRepository.Listener listener);
}
