package app.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;

import java.util.Collections;
import java.util.List;

import storage.EventStore;
import util.CollectionUtils;

final class EventQueue {
    @NonNull
    private final EventStore store;

    EventQueue(@NonNull EventStore store) {
        this.store = store;
    }

    void flush() {
        store.flush();
    }

    /**
     * A single event goes through store.add as a one-element list.
     */
    void addEvent(@NonNull EventData event) {
        store.add(Collections.singletonList(event));
    }

    List<EventData> getEvents() {
        return store.getEvents();
    }

    void addEvents(@Nullable List<EventData> events) {
        // Null or empty input returns early, so addAll is never called with nothing.
        if (CollectionUtils.isEmpty(events)) {
            return;
        }
        store.addAll(events);
    }
}
