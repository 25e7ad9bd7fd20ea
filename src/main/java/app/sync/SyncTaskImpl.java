/*
 * Implements SyncTask by building an EventQueue over the EventModelBase repository in create and
 * forwarding each call to it. create must succeed before any other method, because queue is null
 * until then and every forwarding call dereferences it.
 */
package app.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;

import java.util.List;

import repository.EventModelBase;

public final class SyncTaskImpl extends SyncTask {

    private EventQueue queue;

    /**
     * Does nothing, so queue stays set and stays usable after shutdown.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public boolean create() {
        EventModelBase store = getRepository(EventModelBase.class);
        // Without the new-user event store the module reports failure and queue stays null.
        if (store == null) {
            return false;
        }

        queue = new EventQueue(store);
        return true;
    }

    @Override
    public void clear() {
        // Deletes every stored event through the store's deleteAll.
        queue.flush();
    }

    @Override
    public void addEvent(@NonNull EventData event) {
        queue.addEvent(event);
    }

    @NonNull
    @Override
    public List<EventData> getEvents() {
        return queue.getEvents();
    }

    @Override
    public void addEvents(@Nullable List<EventData> data) {
        queue.addEvents(data);
    }

}
