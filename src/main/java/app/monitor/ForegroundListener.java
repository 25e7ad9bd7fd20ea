package app.monitor;

/**
 * Told each time the session comes to the foreground (Telemetry.addForegroundListener).
 */
public interface ForegroundListener {
    void onForeground();
}
