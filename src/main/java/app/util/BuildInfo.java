package app.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * This build's version and the app's launch history. Each info is a JSON object with launchId,
 * appVersionCode, appVersion and osVersion (the keys FrameworkApplication.LaunchInfo reads). The
 * install info is the first launch's, the last info the previous launch's; on the first launch
 * both equal the current one.
 */
public final class BuildInfo {
    private static final String INSTALL_INFO_KEY = "hs.app.application.install_info";
    private static final String LAST_INFO_KEY = "hs.app.application.last_info";

    private static JSONObject currentInfo = new JSONObject();
    private static JSONObject installInfo = currentInfo;
    private static JSONObject lastInfo = currentInfo;

    private BuildInfo() {
    }

    /**
     * Reads this build's version code and name from the package manager.
     */
    public static void init(Context context, String appId) {
        currentInfo = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentInfo.put("appVersionCode", info.versionCode);
            currentInfo.put("appVersion", info.versionName == null ? "" : info.versionName);
            currentInfo.put("osVersion", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored launches: this launch takes the id after the previous one.
     */
    public static void attach(Context context) {
        PreferenceStore prefs = PreferenceStore.getDefault(context);
        JSONObject last = parse(prefs.getString(LAST_INFO_KEY, ""));
        try {
            currentInfo.put("launchId", last == null ? 1 : last.optInt("launchId", 0) + 1);
        } catch (JSONException ignored) {
        }
        lastInfo = last == null ? currentInfo : last;
        JSONObject install = parse(prefs.getString(INSTALL_INFO_KEY, ""));
        installInfo = install == null ? currentInfo : install;
    }

    /**
     * Stores this launch as the next launch's last info, and as the install info once.
     */
    public static void onApplicationCreate(Application application) {
        PreferenceStore prefs = PreferenceStore.getDefault(application);
        if (!prefs.contains(INSTALL_INFO_KEY)) {
            prefs.putString(INSTALL_INFO_KEY, currentInfo.toString());
        }
        prefs.putString(LAST_INFO_KEY, currentInfo.toString());
    }

    public static JSONObject getCurrentInfo() {
        return currentInfo;
    }

    public static JSONObject getInstallInfo() {
        return installInfo;
    }

    public static JSONObject getLastInfo() {
        return lastInfo;
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
