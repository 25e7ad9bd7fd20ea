/*
 * Routes the tracker's calls to AnalyticsProvider: track and reportMissing both log the event the
 * same way, and refresh flushes. clean moves the new-user events held by the SyncTask into the
 * EventStore, empties the task and then flushes analytics. create succeeds only when all three
 * dependencies are found.
 */
package maintenance;

import androidx.annotation.NonNull;

import analytics.AnalyticsProvider;
import app.sync.SyncTask;
import cache.EventTracker;
import cache.TrackedEvent;
import events.EventStore;

/**
 * The account's event tracker over its analytics.
 */
public final class EventTrackerModule extends EventTracker {

    private AnalyticsProvider analytics;
    private SyncTask newUserEvents;
    private EventStore events;

    @Override
    public boolean create() {
        analytics = getDependency(AnalyticsProvider.class);
        newUserEvents = getDependency(SyncTask.class);
        events = getDependency(EventStore.class);
        return analytics != null && newUserEvents != null && events != null;
    }

    @Override
    public void track(@NonNull TrackedEvent event) {
        analytics.logEvent(event);
    }

    @Override
    public void reportMissing(@NonNull TrackedEvent event) {
        analytics.logEvent(event);
    }

    @Override
    public void refresh() {
        analytics.flush();
    }

    @Override
    public void clean() {
        // The events are read and saved before the task is cleared.
        events.saveEvents(newUserEvents.getEvents());
        newUserEvents.clear();
        analytics.flush();
    }

    @Override
    public void shutdown() {
    }
}
