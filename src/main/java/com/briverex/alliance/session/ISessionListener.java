package com.briverex.alliance.session;

import androidx.annotation.NonNull;

/**
 * Receives session lifecycle events, which SessionManager passes to each added listener.
 */
public interface ISessionListener {
    /**
     * Called with the id of the started session.
     */
    void onStartSession(@NonNull String sessionId);

    void onEndSession(long sessionDurationInMillis);

    void onEnterBackground();

    void onEnterForeground();
}
