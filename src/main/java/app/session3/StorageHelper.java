/*
 * Holds one process-wide application context; getContext throws until initialize has run.
 */
package app.session3;

import android.content.Context;

public final class StorageHelper {

    private static volatile Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("Please call AutopilotConfig.initialize() before use any function.");
        }
        return context;
    }

    public static void initialize(Context context) {
        // Keeps the application context so the static field outlives no shorter-lived component.
        StorageHelper.context = context.getApplicationContext();
    }
}
