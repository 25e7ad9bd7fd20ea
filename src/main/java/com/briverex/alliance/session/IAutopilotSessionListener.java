/*
 * Session callbacks like ISessionListener, except the start carries no id.
 */
package com.briverex.alliance.session;

public interface IAutopilotSessionListener {
    void onEndSession(long sessionDurationInMillis);

    void onEnterBackground();

    void onEnterForeground();

    void onStartSession();
}
