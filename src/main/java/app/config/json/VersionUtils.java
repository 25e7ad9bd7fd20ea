package app.config.json;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Dotted version names: comparison and the app's own version.
 */
public class VersionUtils {

    /**
     * Compares the first parts components of two dotted versions, e.g. "6.3.9" &lt; "6.4.0". A
     * missing or non-numeric component counts as 0, so a null version is older than any release.
     */
    public static int compareVersions(@Nullable String first, @Nullable String second, int parts) {
        String[] a = first == null ? new String[0] : first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        for (int i = 0; i < parts; i++) {
            int result = Long.compare(component(a, i), component(b, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** The hash of the app's version name, as text; "" when the package cannot be read. */
    @NonNull
    public static String getHashedVersionName(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : String.valueOf(info.versionName.hashCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static long component(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
