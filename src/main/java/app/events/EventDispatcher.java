/*
 * Keeps one callback list per event name and calls that list's callbacks when the name is
 * dispatched. The map lock guards only lookup and creation of lists. Each list copies its
 * callbacks under its own lock and calls them outside it on the dispatching thread, so a callback
 * may subscribe during delivery and is called from the next dispatch onward.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;

import app.util.EventExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages event subscriptions and notifications.
 */
public class EventDispatcher {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ListenerList> listeners = new HashMap<>();

    public void subscribe(String event, EventCallback callback) {
        // Null callbacks are dropped before any list is created for the event.
        if (callback == null) {
            return;
        }

        synchronized (listeners) {
            ListenerList list = listeners.get(event);
            if (list == null) {
                list = new ListenerList();
                listeners.put(event, list);
            }
            list.addCallback(callback);
        }
    }

    public void dispatch(String event) {
        dispatchEvent(event, null);
    }

    public void dispatchEvent(String event, final EventExtras extras) {
        new StringBuilder().append(event).append(" ").append(extras);

        ListenerList list;
        synchronized (listeners) {
            list = listeners.get(event);
        }
        if (list != null) {
            list.deliver(event, extras);
        }
    }

    private class ListenerList {
        private final List<EventCallback> callbacks = new ArrayList<>();

        void addCallback(EventCallback callback) {
            synchronized (this) {
                // Duplicates by equals are ignored, so subscribing the same callback twice still
                // yields one call per dispatch.
                if (callback != null && !callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        void deliver(String event, EventExtras extras) {
            EventCallback[] dispatch;

            synchronized (this) {
                dispatch = new EventCallback[callbacks.size()];
                callbacks.toArray(dispatch);
            }

            for (EventCallback callback : dispatch) {
                callback.onEvent(event, extras);
            }
        }
    }
}
