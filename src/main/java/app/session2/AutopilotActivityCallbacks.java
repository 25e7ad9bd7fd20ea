/*
 * Forwards each activity start and stop to a content provider call, tagged with a per-instance
 * name built from the class name and the identity hash. Activities whose fully qualified class
 * name was passed in are skipped. All other lifecycle callbacks do nothing.
 */
package app.session2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.briverex.alliance.session.SessionProvider;

import java.util.HashSet;
import java.util.List;

import com.briverex.alliance.session.ContentProviderUtils;
import logging.Logger2;

/**
 * Forwards activity start and stop events to the session provider,
 * skipping the activity classes given at construction.
 */
public final class AutopilotActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private HashSet<String> activityClassNames;

    public AutopilotActivityCallbacks(List<String> activityClassNameList) {
        // Copying the list into a HashSet merges duplicates and makes lookups constant time; a
        // null list makes this constructor throw NullPointerException.
        activityClassNames = new HashSet<>(activityClassNameList);
    }

    private static String getActivityName(Activity activity) {
        // Yields names like com.example.MainActivity@1b6d3586, so two live instances of one class
        // normally get different names.
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    /**
     * Callback when Activity starts
     */
    @Override
    public void onActivityStarted(Activity activity) {
        String activityClz = activity.getClass().getName();
        String activityName = getActivityName(activity);
        // Logging happens before the filter, so skipped activities still appear in the log.
        Logger2.log("AP_AutopilotActivityLifecycleCallbacks", "onActivityStart()  activity name = " + activityClz);

        // The match is exact on the fully qualified name; a subclass of a listed activity is not
        // skipped.
        if (activityClassNames.contains(activity.getClass().getName())) {
            Logger2.log("AP_AutopilotActivityLifecycleCallbacks", "onActivityStarted() mActivityClassNames contain this activity name = " + activityName);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityName);
        // The provider gets the instance name in the bundle, not the bare class name.
        ContentProviderUtils.call(activity, SessionProvider.createContentUri(activity), "CALL_SESSION_ON_ACTIVITY_START", null, bundle);
    }

    /**
     * Callback when Activity stops
     */
    @Override
    public void onActivityStopped(Activity activity) {
        String activityClz = activity.getClass().getName();
        String activityName = getActivityName(activity);
        Logger2.log("AP_AutopilotActivityLifecycleCallbacks", "onActivityStopped()  activity name = " + activityClz);

        if (activityClassNames.contains(activity.getClass().getName())) {
            Logger2.log("AP_AutopilotActivityLifecycleCallbacks", "onActivityStopped() mActivityClassNames contain this activity name = " + activityName);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityName);
        // Sends the same instance name used at start, so the receiver can pair this stop with its
        // start.
        ContentProviderUtils.call(activity, SessionProvider.createContentUri(activity), "CALL_SESSION_ON_ACTIVITY_STOP", null, bundle);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
