/*
 * Reports app-level metrics by building a TrackedEvent from the event name and optional value,
 * then logging it and handing it to the event tracker on the main thread.
 */
package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.init.MetricReporter;
import model.AppSettings;
import logging.Logger2;
import app.platform.AppExecutors;
import cache.EventTracker;
import cache.TrackedEvent;

public final class AppEventLogger implements MetricReporter {

    @NonNull
    private final EventTracker tracker;

    @Nullable
    private final AppSettings sink;

    AppEventLogger(@NonNull EventTracker tracker, @Nullable AppSettings eventSink) {
        this.tracker = tracker;
        this.sink = eventSink;
    }

    @Override
    public void reportMetric(@NonNull String event, @Nullable Double value) {
        final TrackedEvent builder = TrackedEvent.forEvent(event)
                .value(value)
                .build();

        logEvent(builder);
    }

    /**
     * Returns immediately; the log line and the tracking happen later, in posting order, on the
     * main thread. The log message leaves out the value when it is null.
     */
    private void logEvent(final TrackedEvent builder) {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (builder.getValue() != null) {
                    Logger2.log("AP_App_Event", "Try to log app event, eventName = '%s', value = '%s'", builder.getEventName(), builder.getValue());
                } else {
                    Logger2.log("AP_App_Event", "Try to log app event, eventName = '%s'", builder.getEventName());
                }
                tracker.track(builder);
            }
        });
    }
}
