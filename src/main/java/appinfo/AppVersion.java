/*
 * Each getter reads the launch info that FrameworkApplication holds for the current launch and
 * returns one of its fields.
 */
package appinfo;

import com.pelvinia.app.framework.FrameworkApplication;

/**
 * This launch's app and OS versions, as FrameworkApplication recorded them at start.
 */
public final class AppVersion {
    private AppVersion() {
    }

    /**
     * Before any launch info exists, the version code is -1 and each string getter returns an
     * empty string.
     */
    public static int getVersionCode() {
        FrameworkApplication.LaunchInfo info = FrameworkApplication.getCurrentInfo();
        return info == null ? -1 : info.appVersionCode;
    }

    public static String getAppVersion() {
        FrameworkApplication.LaunchInfo info = FrameworkApplication.getCurrentInfo();
        return info == null ? "" : info.appVersion;
    }

    public static String getOsVersion() {
        FrameworkApplication.LaunchInfo info = FrameworkApplication.getCurrentInfo();
        return info == null ? "" : info.osVersion;
    }
}
