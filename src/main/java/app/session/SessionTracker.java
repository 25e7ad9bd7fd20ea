/*
 * Tracks whether an app session is running and tells registered listeners when a session starts or
 * ends, or when the app moves to the background or foreground. startSession and endSession toggle
 * the active flag and ignore repeats with a warning. A start creates a fresh random session id and
 * start timestamp; an end records the caller-given duration and clears the id. Each notification
 * walks a copy of its listener list, so listeners added or removed during a callback take effect
 * from the next event.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.monitor.SessionEndListener;
import app.monitor.SessionStartListener;
import app.monitor.ForegroundListener;
import app.monitor.BackgroundListener;
import app.monitor.Telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger2;

public class SessionTracker extends Telemetry {
    /**
     * Copy-on-write lists let listeners be added or removed from any thread while events are being
     * dispatched.
     */
    private final CopyOnWriteArrayList<SessionStartListener> startListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SessionEndListener> endListeners= new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BackgroundListener> backgroundListeners= new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();

    /**
     * Only this flag is volatile; the id, start time and duration are plain fields.
     */
    private volatile boolean active = false;
    /**
     * Set to the wall-clock start by resetSessionState and to -1 once a duration is recorded, so
     * each session records at most one duration.
     */
    private long sessionStartMillis;
    /**
     * Seconds of the last ended session, 0.0 until one is recorded.
     */
    private double durationSeconds = 0.0;
    private String sessionId;

    /**
     * Call this to remove a session background listener.
     */
    @Override
    public void removeBackgroundListener(@NonNull BackgroundListener listener) {
        backgroundListeners.remove(listener);
    }

    @Override
    public void removeSessionEndListener(@NonNull SessionEndListener listener) {
        endListeners.remove(listener);
    }

    @Override
    public void removeSessionStartListener(@NonNull SessionStartListener listener) {
        startListeners.remove(listener);
    }

    /**
     * Call this to add a session background listener.
     */
    @Override
    public void addBackgroundListener(@NonNull BackgroundListener listener) {
        backgroundListeners.add(listener);
    }

    /**
     * Call this to add a session end listener.
     */
    @Override
    public void addSessionEndListener(@NonNull SessionEndListener listener) {
        endListeners.add(listener);
    }

    /**
     * Call this to add a session foreground listener.
     */
    @Override
    public void addForegroundListener(@NonNull ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    /**
     * Call this to add a session start listener.
     */
    @Override
    public void addSessionStartListener(@NonNull SessionStartListener listener) {
        startListeners.add(listener);
    }

    @Override
    public double getLastSessionDuration() {
        return durationSeconds;
    }

    @Nullable
    @Override
    public String getSessionId() { return this.sessionId; }

    @Override
    public boolean isSessionActive() {
        return active;
    }

    /**
     * Ends the current session and records durationMillis as its duration.
     */
    @Override
    public void endSession(long durationMillis) {
        finishSession(durationMillis);
    }

    @Override
    public void enterBackground(long elapsedMillis) {
        notifyBackground(elapsedMillis);
    }

    @Override
    public void enterForeground() {
        notifyForeground();
    }

    @Override
    public void startSession() {
        beginSession();
    }

    private void clearSessionId() { this.sessionId = null; }

    /**
     * Ending an inactive session only logs a warning: no duration is recorded and no listener
     * runs.
     */
    private void finishSession(long durationMillis) {
        if (!active) {
            Logger2.warn("AP_App_Session", "Duplicated session end!");
            return;
        }

        Logger2.debug("AP_App_Session", "Session end, duration = %s ms", durationMillis);
        recordDuration(durationMillis);

        active = false;
        // End listeners run before clearSessionId, so they can still read the ending session's id.
        List<SessionEndListener> listeners = new ArrayList<>(endListeners);
        for (SessionEndListener listener : listeners) {
            listener.onSessionEnd(durationMillis);
        }

        clearSessionId();
    }

    private void notifyBackground(long elapsedMillis) {
        Logger2.debug("AP_App_Session", "Session background!");
        List<BackgroundListener> listeners = new ArrayList<>(backgroundListeners);
        for (BackgroundListener listener : listeners) {
            listener.onEnterBackground(elapsedMillis);
        }
    }

    private void notifyForeground() {
        Logger2.debug("AP_App_Session", "Session foreground!");

        List<ForegroundListener> listeners = new ArrayList<>(foregroundListeners);
        for (ForegroundListener it : listeners) {
            it.onForeground();
        }
    }

    private void beginSession() {
        if (active) {
            Logger2.warn("AP_App_Session", "Duplicated session start!");
            return;
        }

        Logger2.debug("AP_App_Session", "Session start!");
        active = true;
        // The new id and start time are set before start listeners run, so they see the new
        // session's id.
        resetSessionState();

        List<SessionStartListener> listeners = new ArrayList<>(startListeners);
        for (SessionStartListener listener : listeners) {
            // The list accepts null entries, so nulls are skipped here.
            if (listener != null) listener.onSessionStart();
        }
    }

    /**
     * Uses the duration passed by the caller rather than the stored start time, so 2500 ms is
     * stored as 2.5 seconds. Nothing is recorded when no start time is set.
     */
    private void recordDuration(long durationMillis) {
        if (sessionStartMillis > 0) {
            durationSeconds = durationMillis / 1000.0;
            sessionStartMillis = -1;
        }
    }

    private void resetSessionState() {
        sessionStartMillis = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
    }
}
