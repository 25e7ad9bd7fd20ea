/*
 * Maps session events to provider calls. Each callback builds a Bundle and invokes a named
 * provider method. The background and end events carry a duration. The listener keeps the last
 * start time, so entering the background can report how long the session has run so far.
 */
package com.briverex.alliance.session;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briverex.alliance.core.AutopilotProvider;

/**
 * Sends each session event to the provider at AutopilotProvider's content URI through
 * ContentProviderUtils.
 */
public final class AutopilotSessionListener implements IAutopilotSessionListener, ISessionListener {

    private Context mAppContext;
    /**
     * Zero means no session is running. Both start callbacks set it and onEndSession clears it.
     */
    private long sessionStartTime = 0;


    public AutopilotSessionListener(Context context) {
        // Keeps the application context, so the listener does not hold on to whatever context it
        // was built with.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onEndSession(long sessionDurationInMillis) {
        // Reset before the call, so a later background without a new start measures from zero
        // rather than from the old session.
        sessionStartTime = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", sessionDurationInMillis);
        ContentProviderUtils.call(mAppContext, AutopilotProvider.createContentUri(mAppContext), "CALL_SESSION_END", null, bundle);
    }

    @Override
    public void onEnterBackground() {
        // Measured from the last start. For example, a start at 1,000 and a background at 4,500
        // gives 3,500 ms. If no start has run since the last end, sessionStartTime is 0 and the
        // value is the current epoch time.
        long sessionDurationInMillis = System.currentTimeMillis() - sessionStartTime;
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", sessionDurationInMillis);
        ContentProviderUtils.call(mAppContext, AutopilotProvider.createContentUri(mAppContext), "CALL_SESSION_ENTER_BACKGROUND", null, bundle);
    }

    @Override
    public void onEnterForeground() {
        Bundle bundle = new Bundle();
        ContentProviderUtils.call(mAppContext, AutopilotProvider.createContentUri(mAppContext), "CALL_SESSION_ENTER_FOREGROUND", null, bundle);
    }

    @Override
    public void onStartSession() {
        sessionStartTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        ContentProviderUtils.call(mAppContext, AutopilotProvider.createContentUri(mAppContext), "CALL_SESSION_START", null, bundle);
    }

    @Override
    public void onStartSession(@NonNull String sessionId) {
        // The session id is not forwarded; this sends the same empty Bundle as the no-argument
        // variant.
        sessionStartTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        ContentProviderUtils.call(mAppContext, AutopilotProvider.createContentUri(mAppContext), "CALL_SESSION_START", null, bundle);
    }
}
