package com.pelvinia.common.analytics;

import android.util.Log;

/**
 * The framework's analytics events. This program has no analytics service, so an event is
 * written to the log.
 */
public final class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    private AnalyticsLogger() {
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}
