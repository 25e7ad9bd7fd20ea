/*
 * Gathers device identifiers for a one-time install report on a background executor. The
 * synchronized entry point and a static flag let only the first call schedule any work. Inside the
 * task, a stored preference that reads true ends the work before any identifier is read.
 * Identifier lookups that throw leave empty strings in place, and the values end up in a map keyed
 * by single letters.
 */
package app.install;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.prefs.PreferenceStoreImpl;
import app.platform.AppExecutors;
import app.util.DeviceIdentity;

class InstallTracker {
    /**
     * Set once and never cleared, so later calls return at once even if the background task fails.
     */
    private static volatile boolean trackingStarted = false;

    public static synchronized void sendInstallReport(final Context context) {
        if (trackingStarted) {
            return;
        }
        trackingStarted = true;
        // Runs off the caller's thread because the advertising ID lookup must not run on the main
        // thread.
        AppExecutors.execute(new Runnable() {
            public void run() {
                // A true stored flag ends the task before any identifier is gathered.
                if (PreferenceStoreImpl.getDefault(context).getBoolean("BFAnalyticsAppOpenHasReportedKey", false)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Already sent successful Server-Side download tracking. Package Name ");
                    sb.append(context.getPackageName());
                    return;
                }
                String packageName = context.getPackageName();
                String deviceId = DeviceIdentity.getDeviceId(context);
                String macAddress = "";
                try {
                    // Any exception, such as a null result from getSystemService, leaves the MAC
                    // address as an empty string.
                    WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                    macAddress = wifiManager.getConnectionInfo().getMacAddress();
                } catch (Exception ignored) {
                }
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                String advertisingId = "";
                try {
                    // The advertising ID is read by reflection, and any thrown exception from the
                    // lookup or the invocation leaves it as an empty string.
                    Method getInfoMethod = AdvertisingIdClient.class.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class});
                    Object adInfo = getInfoMethod.invoke(null, new Object[]{context});
                    advertisingId = (String) AdvertisingIdClient.Info.class.getDeclaredMethod("getId", new Class[0]).invoke(adInfo, new Object[0]);
                } catch (Exception ignored) {
                }
                String osVersion = Build.VERSION.RELEASE;
                // Keys are single letters as written, and the platform entry is the fixed text
                // Android.
                HashMap params = new HashMap();
                params.put("a", packageName);
                params.put("d", deviceId);
                params.put("i", androidId);
                params.put("m", macAddress);
                params.put("p", "Android");
                params.put("s", osVersion);
                params.put("n", advertisingId);
            }
        });
    }
}
