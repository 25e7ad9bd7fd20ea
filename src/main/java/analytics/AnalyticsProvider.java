package analytics;

import androidx.annotation.NonNull;

import app.startup.ProvidingModule;
import cache.UserSnapshotBuilder;

/**
 * The account's analytics: routes each logged event into the event stores (AnalyticsProviderImpl).
 */
public abstract class AnalyticsProvider extends ProvidingModule {

    public abstract void logEvent(@NonNull UserSnapshotBuilder event);

    /** Sends the events kept so far on to the uploader. */
    public abstract void flush();
}
