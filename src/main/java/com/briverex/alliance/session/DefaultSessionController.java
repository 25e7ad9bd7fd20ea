/*
 * Counts started activities on one background thread. The first start becomes a foreground event,
 * and the last stop becomes a background event that ends the session after endDelay unless the app
 * returns first. Each transition updates local state, tells the base-class listener, and then
 * broadcasts within the package. A process not marked as the session process replays those
 * broadcasts to its own listener. One instance exists per process through getDefault.
 */
package com.briverex.alliance.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Session controller of the current process. Session changes are broadcast within the app package,
 * and other processes of the app forward received broadcasts to their session listener.
 */
public final class DefaultSessionController extends AbstractSessionController {

    private static final String SESSION_KEY_SESSION_START_ACTION = "session_key_session_start_action";
    private static final String SESSION_KEY_SESSION_FOREGROUND_ACTION = "session_key_session_foreground_action";
    private static final String SESSION_KEY_SESSION_BACKGROUND_ACTION = "session_key_session_background_action";
    private static final String SESSION_KEY_SESSION_END_ACTION = "session_key_session_end_action";
    private static final String SESSION_KEY_SESSION_ID = "session_key_session_id";
    private static final String SESSION_KEY_SESSION_DURATION = "session_key_session_duration";

    /**
     * Milliseconds between the last activity stop and the session end. The default of 1 ends the
     * session almost at once unless setEndDelay raises it.
     */
    private static final long DEFAULT_END_DELAY = 1L;

    /**
     * volatile, so the double-checked lock in getDefault publishes a fully built instance.
     */
    private static volatile DefaultSessionController sDefault;
    /**
     * Unique names of started activities. It is only touched inside runnables posted to handler,
     * so all access runs on the one handler thread.
     */
    private final Set<String> currentActivities = new HashSet<>();
    private final Context context;
    private final Handler handler;
    /**
     * Shares handler's looper but is kept separate, so enterForeground can clear pending session
     * ends without dropping queued activity events.
     */
    private final Handler delayHandler;
    private boolean isSessionStarted = false;
    private long sessionStartMs;
    private long endDelay = DEFAULT_END_DELAY;
    private String currentSessionId = null;
    /**
     * Set by setSessionProcess. When true, the receiver drops every broadcast.
     */
    private boolean isSessionProcess;

    private DefaultSessionController(@NonNull Context context) {
        this.context = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("DefaultSessionControl");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        delayHandler = new Handler(handlerThread.getLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SESSION_KEY_SESSION_START_ACTION);
        intentFilter.addAction(SESSION_KEY_SESSION_FOREGROUND_ACTION);
        intentFilter.addAction(SESSION_KEY_SESSION_BACKGROUND_ACTION);
        intentFilter.addAction(SESSION_KEY_SESSION_END_ACTION);
        // Not exported, so only broadcasts sent by this app reach the receiver, and each process
        // registers its own.
        ContextCompat.registerReceiver(this.context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // The session process sends these broadcasts itself and ignores them
                if (isSessionProcess) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case SESSION_KEY_SESSION_START_ACTION:
                        String sessionId = intent.getStringExtra(SESSION_KEY_SESSION_ID);
                        if (TextUtils.isEmpty(sessionId)) {
                            // A start broadcast without an id still reaches the listener, with a
                            // fixed placeholder id.
                            sessionId = "invalid session id";
                        }
                        currentSessionId = sessionId;
                        // Calls the base method directly, so the listener hears the event without
                        // a rebroadcast or any change to this process's start state.
                        DefaultSessionController.super.startSession(sessionId);
                        break;
                    case SESSION_KEY_SESSION_FOREGROUND_ACTION:
                        DefaultSessionController.super.enterForeground();
                        break;
                    case SESSION_KEY_SESSION_BACKGROUND_ACTION:
                        DefaultSessionController.super.enterBackground();
                        break;
                    case SESSION_KEY_SESSION_END_ACTION:
                        currentSessionId = null;
                        long sessionDurationInMillis = intent.getLongExtra(SESSION_KEY_SESSION_DURATION, 0);
                        DefaultSessionController.super.endSession(sessionDurationInMillis);
                        break;
                    default:
                }
            }
        }, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static DefaultSessionController getDefault(@NonNull Context context) {
        if (sDefault == null) {
            synchronized (DefaultSessionController.class) {
                if (sDefault == null) {
                    sDefault = new DefaultSessionController(context);
                }
            }
        }
        return sDefault;
    }

    @Override
    @WorkerThread
    public void endSession(long sessionDurationInMillis) {
        // Clears the start state first, so the next foreground sees no running session and starts
        // a new one.
        sessionStartMs = 0;
        isSessionStarted = false;
        currentSessionId = null;
        super.endSession(sessionDurationInMillis);
        Intent intent = new Intent();
        intent.setAction(SESSION_KEY_SESSION_END_ACTION).setPackage(context.getPackageName());
        intent.putExtra(SESSION_KEY_SESSION_DURATION, sessionDurationInMillis);
        context.sendBroadcast(intent);
    }

    @Override
    @WorkerThread
    public void enterBackground() {
        super.enterBackground();
        Intent intent = new Intent();
        intent.setAction(SESSION_KEY_SESSION_BACKGROUND_ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // Ends the session after endDelay unless enterForeground removes this runnable first. For
        // example, a start at 10,000 ms and a run at 25,000 reports 15,000.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endSession(System.currentTimeMillis() - sessionStartMs);
            }
        }, endDelay);
    }

    @Override
    @WorkerThread
    public void enterForeground() {
        // Cancels any pending end from a recent background, so a quick return keeps the same
        // session.
        delayHandler.removeCallbacksAndMessages(null);
        super.enterForeground();
        Intent intent = new Intent();
        intent.setAction(SESSION_KEY_SESSION_FOREGROUND_ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // Starts a session only if the last one has ended; a foreground within endDelay continues
        // the current session.
        if (!isSessionStarted) {
            startSession(currentSessionId);
        }
    }

    public String getCurrentSessionId() {
        return currentSessionId;
    }

    /**
     * Tracks started activities: the first start enters the foreground, the last stop enters the background.
     */
    void onActivityStart(final String activityUniqueName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked before adding, so only the activity that makes the set non-empty
                // triggers the foreground event.
                if (currentActivities.size() == 0) {
                    enterForeground();
                }
                currentActivities.add(activityUniqueName);
            }
        });
    }

    void onActivityStop(final String activityName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentActivities.remove(activityName);
                // Fires whenever the set is empty after removal, including when the removed name
                // was never added.
                if (currentActivities.size() == 0) {
                    enterBackground();
                }
            }
        });
    }

    public void setEndDelay(int endDelay) {
        // Applies to the next background; a session end already posted keeps its old delay.
        this.endDelay = endDelay;
    }

    public void setSessionProcess() {
        isSessionProcess = true;
    }

    @Override
    @WorkerThread
    public void startSession(@NonNull String sessionId) {
        sessionStartMs = System.currentTimeMillis();
        isSessionStarted = true;
        // A fresh random id is made on each start; the sessionId argument is not used.
        currentSessionId = UUID.randomUUID().toString();
        super.startSession(currentSessionId);
        Intent intent = new Intent();
        intent.setAction(SESSION_KEY_SESSION_START_ACTION).setPackage(context.getPackageName());
        intent.putExtra(SESSION_KEY_SESSION_ID, currentSessionId);
        context.sendBroadcast(intent);
    }
}
