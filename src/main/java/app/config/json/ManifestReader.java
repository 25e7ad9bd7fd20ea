package app.config.json;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Reads the host app's manifest: its &lt;meta-data&gt; and the debuggable flag.
 */
public class ManifestReader {

    /** Set to true in integration builds: requests go to the integration endpoints. */
    private static final String KEY_TEST_ENVIRONMENT = "com.briverex.alliance.IsTestEnvironment";

    /** The application's meta-data; empty when it has none. */
    @NonNull
    public static Bundle getMetaData(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Bundle();
    }

    public static boolean isDebuggable(@NonNull Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isIntegration(@NonNull Context context) {
        return getMetaData(context).getBoolean(KEY_TEST_ENVIRONMENT, false);
    }
}
