package cache;

import androidx.annotation.NonNull;

import app.startup.ProvidingModule;

/**
 * The account's event tracker: hands the events of the app and its topics to analytics
 * (maintenance.EventTrackerModule).
 */
public abstract class EventTracker extends ProvidingModule {

    /** Logs an event of the app or of a topic. */
    public abstract void track(@NonNull TrackedEvent event);

    /** Logs the event that reports topics missing from the fetched config. */
    public abstract void reportMissing(@NonNull TrackedEvent event);

    /** A topic's case changed: the events kept so far go out under the case they were logged in. */
    public abstract void refresh();

    /** The new-user phase ended: its kept events go on, as stored, to the uploaded store and out. */
    public abstract void clean();
}
