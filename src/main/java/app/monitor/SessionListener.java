package app.monitor;

/**
 * Told each time the session comes to the foreground (Telemetry.addSessionListener).
 */
public interface SessionListener {
    void onForeground();
}
