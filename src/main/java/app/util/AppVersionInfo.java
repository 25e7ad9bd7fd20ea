/*
 * Reads and writes app version, OS version and version code as a flat JSON object. parse returns
 * null on empty input, malformed JSON or a missing version string, and toString writes the same
 * three keys.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    public String appVersion;
    public String osVersion;
    public int versionCode;

    private static String versionCodeKey  = "appVersionCode";
    private static String appVersionKey   = "appVersion";
    private static String osVersionKey    = "osVersion";

    public static AppVersionInfo parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        AppVersionInfo infoInstance = null;

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            AppVersionInfo parsed = new AppVersionInfo();
            // optInt falls back to -1 when the key is missing or its value cannot be read as an
            // int.
            parsed.versionCode = jsonObj.optInt(versionCodeKey, -1);
            // getString throws JSONException when the key is missing, so parse returns null.
            parsed.appVersion  = jsonObj.getString(appVersionKey);
            parsed.osVersion   = jsonObj.getString(osVersionKey);
            // Only hand out the instance once every field was read
            infoInstance = parsed;
        } catch (JSONException ignored) {
        }

        return infoInstance;
    }

    @Override
    public String toString() {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put(versionCodeKey, versionCode);
            jsonObj.put(appVersionKey,  appVersion);
            // org.json removes a key when put is given a null value, so a null version string
            // produces JSON that parse later rejects.
            jsonObj.put(osVersionKey,   osVersion);

            return jsonObj.toString();
        } catch (JSONException ignored) {
        }
        // Returned only when a put throws JSONException.
        return "";
    }
}
