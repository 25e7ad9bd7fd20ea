/*
 * Forwards an install report request to the tracker, which reports at most once.
 */
package app.install;

import android.content.Context;

public class InstallReporter {

    public static void reportInstall(Context context) {
        InstallTracker.sendInstallReport(context);
    }
}
