package analytics;

import androidx.annotation.NonNull;

import app.startup.ProvidingModule;
import cache.TrackedEvent;

/**
 * The account's analytics: routes each logged event into the event stores (AnalyticsProviderImpl).
 */
public abstract class AnalyticsProvider extends ProvidingModule {

    public abstract void logEvent(@NonNull TrackedEvent event);

    /** Sends the events kept so far on to the uploader. */
    public abstract void flush();
}
