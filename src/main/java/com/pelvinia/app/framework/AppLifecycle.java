package com.pelvinia.app.framework;

import android.app.Activity;

import app.session4.AppSessionTracker;

/**
 * Where the framework's activity bases report their lifecycle: starts and stops drive the app
 * session.
 */
public final class AppLifecycle {
    private AppLifecycle() {
    }

    public static void onActivityCreated(Activity activity) {
        // The app session follows starts and stops only.
    }

    public static void onActivityStarted(Activity activity) {
        AppSessionTracker.getInstance(activity.getApplicationContext()).onActivityStart(activity);
    }

    /**
     * backPressed tells that the back key closed the activity, which ends the session at once
     * when it was the last one.
     */
    public static void onActivityStopped(Activity activity, boolean backPressed) {
        AppSessionTracker.getInstance(activity.getApplicationContext()).onActivityStop(activity, backPressed);
    }

    public static void onActivityDestroyed(Activity activity) {
        // The app session follows starts and stops only.
    }
}
