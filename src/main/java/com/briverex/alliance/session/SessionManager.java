/*
 * Singleton that connects the session pieces on init. It registers the lifecycle callbacks,
 * becomes the listener of this process's DefaultSessionController, and asks the session provider
 * to initialise. After that it relays each session event to every added listener in the order they
 * were added. It holds its own lock during each loop, so a concurrent addSessionListener waits for
 * dispatch to finish.
 */
package com.briverex.alliance.session;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks the app's sessions and forwards session events to the added listeners.
 */
public final class SessionManager implements ISessionListener {


    private final List<ISessionListener> listeners = new ArrayList<>();
    /**
     * Null until init. Its non-null value marks init as done and is the context used to reach the
     * controller.
     */
    private Context application;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Adds a listener for session events.
     */
    public void addSessionListener(ISessionListener listener) {
        synchronized (this) {
            // Duplicates are not filtered; a listener added twice receives each event twice.
            listeners.add(listener);
        }
    }

    public String getCurrentSessionId() {
        synchronized (this) {
            // Uses the stored application, so it relies on init having run or on the controller
            // already existing.
            return DefaultSessionController.getDefault(application).getCurrentSessionId();
        }
    }

    /**
     * Starts session tracking for the application; later calls are ignored.
     *
     * @param application the application to track
     */
    public void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;

        // An empty exclusion list, so every activity is reported.
        application.registerActivityLifecycleCallbacks(new SessionActivityLifecycleCallbacks(Collections.emptyList()));

        // Only from here on do controller events reach the added listeners.
        DefaultSessionController.getDefault(application).setSessionListener(this);

        ContentProviderUtils.call(application, SessionProvider.createContentUri(application), "CALL_SESSION_PROVIDER_INIT", null, null);
    }

    @Override
    public void onEndSession(long sessionDurationInMillis) {
        synchronized (this) {
            for (ISessionListener it : listeners) {
                it.onEndSession(sessionDurationInMillis);
            }
        }
    }

    @Override
    public void onEnterBackground() {
        synchronized (this) {
            for (ISessionListener it : listeners) {
                it.onEnterBackground();
            }
        }
    }

    @Override
    public void onEnterForeground() {
        synchronized (this) {
            for (ISessionListener it : listeners) {
                it.onEnterForeground();
            }
        }
    }

    @Override
    public void onStartSession(@NonNull String sessionId) {
        synchronized (this) {
            for (ISessionListener it : listeners) {
                it.onStartSession(sessionId);
            }
        }
    }

    public void setEndDelay(int endDelay) {
        // Reaches the controller through the stored application, so it has the same init
        // requirement as getCurrentSessionId.
        DefaultSessionController.getDefault(application).setEndDelay(endDelay);
    }

    private static class InstanceHolder {
        /**
         * The holder class delays building the instance until getInstance first loads it, and
         * class initialisation runs that construction once.
         */
        static SessionManager INSTANCE = new SessionManager();
    }
}
