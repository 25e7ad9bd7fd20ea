package app.util;

import app.session4.AppSessionTracker;

import com.pelvinia.app.framework.FrameworkApplication;

/**
 * Starts the main process's services: the app session tracker, bound to the application context
 * rather than to the first activity that reports to it.
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static void start() {
        AppSessionTracker.getInstance(FrameworkApplication.getAppContext());
    }
}
