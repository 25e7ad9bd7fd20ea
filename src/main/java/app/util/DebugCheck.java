package app.util;

import util.AppRuntime;

/**
 * Whether the app runs as a debuggable build.
 */
public final class DebugCheck {
    private DebugCheck() {
    }

    public static boolean isDebug() {
        return AppRuntime.isDebug();
    }
}
