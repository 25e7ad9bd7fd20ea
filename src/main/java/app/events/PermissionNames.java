package app.events;

import android.content.Context;

public class PermissionNames {
    /**
     * Creates a permission name for internal broadcasts based on the current package name.
     */
    public static String permissionFor(Context context) {
        // For example, package "a.b" gives "a.b.permission.FRAMEWORK_SECURITY".
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }
}
