/*
 * Logs one fixed-name analytics event when the app session starts and another when it ends;
 * nothing can create an instance.
 */
package stats;

import com.pelvinia.common.analytics.AnalyticsLogger;

/**
 * Analytics events of the app session (app.session4.AppSessionTracker).
 */
public final class SessionEvents {
    private SessionEvents() {
    }

    public static void onSessionStart() {
        AnalyticsLogger.logEvent("AppSessionStart");
    }

    public static void onSessionEnd() {
        AnalyticsLogger.logEvent("AppSessionEnd");
    }
}
