package app.session2;

import android.content.Context;
import android.os.Bundle;

import com.briverex.alliance.core.AutopilotProvider;

import com.briverex.alliance.session.ContentProviderUtils;

/**
 * SessionTracker is a concrete implementation of SessionListener that
 * reports session events for an application context.
 */
public final class SessionTracker implements SessionListener {
    /**
     * Keeps the application context so the tracker does not hold an Activity.
     */
    private Context appContext;
    /**
     * 0 means no session start has been recorded yet.
     */
    private long sessionStartMillis = 0;

    public SessionTracker(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Resets the session start timestamp and sends a session end event
     * with the given session duration.
     *
     * @param sessionDuration the duration of the session in milliseconds
     */
    @Override
    public void onSessionEnd(long sessionDuration) {
        // The reported duration comes from the caller; this tracker's own start time is only
        // cleared here.
        sessionStartMillis = 0;

        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", sessionDuration);
        ContentProviderUtils.call(appContext, AutopilotProvider.createContentUri(appContext), "CALL_SESSION_END", null, bundle);
    }

    /**
     * Sends an event indicating that the session has moved to the foreground.
     */
    @Override
    public void onEnterForeground() {
        Bundle bundle = new Bundle();
        // The bundle carries no extras; the method name alone identifies the event.
        ContentProviderUtils.call(appContext, AutopilotProvider.createContentUri(appContext), "CALL_SESSION_ENTER_FOREGROUND", null, bundle);
    }

    /**
     * Sends an event including the time elapsed since the session start.
     */
    @Override
    public void onEnterBackground() {
        long nowMillis = System.currentTimeMillis();
        // Before onSessionStart, or after onSessionEnd has reset the start, this duration equals
        // the current epoch time in milliseconds.
        long duration = nowMillis - sessionStartMillis;
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", duration);
        ContentProviderUtils.call(appContext, AutopilotProvider.createContentUri(appContext), "CALL_SESSION_ENTER_BACKGROUND", null, bundle);
    }

    /**
     * Records the session start time and sends a session start event.
     */
    @Override
    public void onSessionStart() {
        sessionStartMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        ContentProviderUtils.call(appContext, AutopilotProvider.createContentUri(appContext), "CALL_SESSION_START", null, bundle);
    }
}
