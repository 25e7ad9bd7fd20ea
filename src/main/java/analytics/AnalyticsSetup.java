package analytics;

/**
 * Sets up the framework's analytics in the main process. The events go to the log
 * (com.pelvinia.common.analytics.AnalyticsLogger), which needs no setup.
 */
public final class AnalyticsSetup {
    private AnalyticsSetup() {
    }

    public static void init() {
    }
}
