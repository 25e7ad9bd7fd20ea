package app.events;

import app.util.EventExtras;

/**
 * Used to notify others on events.
 */
public interface EventCallback {

    /**
     * Notifies on {@code eventName} with additional extras.
     */
    void onEvent(String eventName, EventExtras extras);
}
