package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelvinia.app.framework.FrameworkApplication;

/**
 * Facts about the running app.
 */
public final class AppRuntime {
    private AppRuntime() {
    }

    /**
     * True for a debuggable build (android:debuggable, set by debug builds).
     */
    public static boolean isDebug() {
        Context context = FrameworkApplication.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
