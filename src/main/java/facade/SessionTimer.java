/*
 * Forwards session and foreground callbacks to Telemetry. It records the time of onSessionStart so
 * that onEnterBackground can report the elapsed milliseconds, and onSessionEnd sets that time back
 * to 0.
 */
package facade;

import androidx.annotation.NonNull;

import app.monitor.SessionCallback;
import app.monitor.Telemetry;

/**
 * Measures the time from onSessionStart to onEnterBackground and reports it to Telemetry.
 */
public final class SessionTimer implements SessionCallback {

    @NonNull
    private final Telemetry reporter;
    private long startTime = 0;

    public SessionTimer(@NonNull Telemetry reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onSessionEnd(long durationMillis) {
        startTime = 0;
        reporter.endSession(durationMillis);
    }

    @Override
    public void onEnterForeground() {
        reporter.enterForeground();
    }

    @Override
    public void onEnterBackground() {
        long time = System.currentTimeMillis();
        // If no session has started, or onSessionEnd has set startTime to 0, diff equals the
        // current wall-clock time in milliseconds.
        long diff = time - startTime;
        reporter.enterBackground(diff);
    }

    @Override
    public void onSessionStart() {
        startTime = System.currentTimeMillis();
        reporter.startSession();
    }
}
