package legacy;

import androidx.annotation.NonNull;

import app.model.EventData;

/**
 * Where analytics puts the events of users that are no longer new (analytics.EventDispatcher).
 */
public interface LegacyEventSink {

    /** Keeps the event for upload. */
    void send(@NonNull EventData event);

    /** Sends the kept events on. */
    void flush();
}
