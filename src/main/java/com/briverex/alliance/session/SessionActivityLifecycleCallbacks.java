/*
 * Only the started and stopped callbacks act. Each builds a per-instance name for the activity and
 * passes it to the session provider in a Bundle. Starts and stops of the same instance therefore
 * pair up, while two live instances of one class count separately.
 */
package com.briverex.alliance.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;

/**
 * Reports activity starts and stops to the session provider, skipping excluded activity classes.
 */
public final class SessionActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final HashSet<String> mActivityClassNames;

    public SessionActivityLifecycleCallbacks(List<String> sessionBlackNames) {
        // Copied into a set for constant-time lookups. Entries are matched against the plain class
        // name, not the unique name.
        mActivityClassNames = new HashSet<>(sessionBlackNames);
    }

    private static String getActivityUniqueName(Activity activity) {
        // Class name plus identity hash in hex, e.g. com.example.MainActivity@1b6d3586. This stays
        // the same for one instance across its start and stop and differs between instances.
        return activity.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String uniqueName = getActivityUniqueName(activity);

        // Checks only the class name, so every instance of an excluded class is skipped. The stop
        // check uses the same test, so reported starts and stops stay paired.
        if (mActivityClassNames.contains(activity.getClass().getName())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", uniqueName);
        // The activity is passed as the context; ContentProviderUtils takes its application
        // context before calling.
        ContentProviderUtils.call(activity, SessionProvider.createContentUri(activity), "CALL_SESSION_ON_ACTIVITY_START", null, bundle);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String uniqueName = getActivityUniqueName(activity);

        if (mActivityClassNames.contains(activity.getClass().getName())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", uniqueName);
        ContentProviderUtils.call(activity, SessionProvider.createContentUri(activity), "CALL_SESSION_ON_ACTIVITY_STOP", null, bundle);
    }
}
