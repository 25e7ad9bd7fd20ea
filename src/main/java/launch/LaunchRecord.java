package launch;

import app.session4.AppSessionTracker;

/**
 * When the app was first used: the start of its first app session, 0 before any.
 */
public final class LaunchRecord {
    private LaunchRecord() {
    }

    public static long getFirstLaunchTime() {
        return AppSessionTracker.getInstance(null).getFirstSessionStartTime();
    }
}
