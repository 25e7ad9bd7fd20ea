package maintenance;

import androidx.annotation.NonNull;

import analytics.AnalyticsProvider;
import cache.CacheCleaner;
import cache.UserSnapshotBuilder;

/**
 * The account's event tracker over its analytics.
 */
public final class CacheCleanerModule extends CacheCleaner {

    private AnalyticsProvider analytics;

    @Override
    public boolean create() {
        analytics = getDependency(AnalyticsProvider.class);
        return analytics != null;
    }

    @Override
    public void track(@NonNull UserSnapshotBuilder event) {
        analytics.logEvent(event);
    }

    @Override
    public void reportMissing(@NonNull UserSnapshotBuilder event) {
        analytics.logEvent(event);
    }

    @Override
    public void refresh() {
        analytics.flush();
    }

    @Override
    public void clean() {
        analytics.flush();
    }

    @Override
    public void shutdown() {
    }
}
