/*
 * Wraps an EventModelBase store behind the calls that SyncTaskImpl forwards to: delete all, save
 * one or many events, and read every event back.
 */
package app.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;

import java.util.Collections;
import java.util.List;

import repository.EventModelBase;
import app.config.json.CollectionUtils;

final class EventQueue {
    @NonNull
    private final EventModelBase store;

    EventQueue(@NonNull EventModelBase store) {
        this.store = store;
    }

    void flush() {
        store.deleteAll();
    }

    void addEvent(@NonNull EventData event) {
        // The single event is wrapped in a one-element list, so both add paths use saveEvents.
        store.saveEvents(Collections.singletonList(event));
    }

    List<EventData> getEvents() {
        return store.getAllEvents();
    }

    void addEvents(@Nullable List<EventData> events) {
        // Null or empty input returns early, so saveEvents is never called with nothing.
        if (CollectionUtils.isEmpty(events)) {
            return;
        }
        store.saveEvents(events);
    }
}
