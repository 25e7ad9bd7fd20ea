/*
 * Passes the four session events to one optional listener; each public method does nothing until a
 * listener has been set, so events raised before then are dropped.
 */
package com.briverex.alliance.session;

import androidx.annotation.NonNull;

public abstract class AbstractSessionController {

    private ISessionListener mSessionListener;

    public void endSession(long sessionDurationInMillis) {
        if (mSessionListener != null) {
            mSessionListener.onEndSession(sessionDurationInMillis);
        }
    }

    public void enterBackground() {
        if (mSessionListener != null) {
            mSessionListener.onEnterBackground();
        }
    }

    public void enterForeground() {
        if (mSessionListener != null) {
            mSessionListener.onEnterForeground();
        }
    }

    /**
     * Package-private, so only classes in this package can attach the listener; a later call
     * replaces the earlier listener and null detaches it.
     */
    void setSessionListener(ISessionListener listener) {
        mSessionListener = listener;
    }

    public void startSession(@NonNull String sessionId) {
        if (mSessionListener != null) {
            mSessionListener.onStartSession(sessionId);
        }
    }
}
