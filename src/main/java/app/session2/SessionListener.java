package app.session2;

/**
 * Receives session start, end, foreground and background events; onSessionEnd carries a duration.
 */
public interface SessionListener {
    void onSessionEnd(long duration);
    void onEnterForeground();
    void onEnterBackground();
    void onSessionStart();
}
