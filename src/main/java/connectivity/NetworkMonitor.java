/*
 * Supplies NetworkState values by reading the device each time a getter runs, except for two
 * cached values. The launch count is set in create, and the advertising id is filled in when
 * IDsProvider answers. Before create runs, getLaunchCount returns null. Several getters reuse
 * others: getType returns the version code, getName and getAppVersion return the version name,
 * getBuildNumber returns the version code as text, and isUploadEnabled returns the connection
 * state. When package info, connectivity or telephony can't be read, the getters give null, or 0
 * for the version code, instead of throwing.
 */
package connectivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.briverex.alliance.id.ids.IDsProvider;

import java.util.Locale;

import network.NetworkState;

/**
 * NetworkState read from the device: the package's version and install time, the telephony
 * operator, the active connection (ConnectivityManager) and the default locale. Counts the
 * launches it sees in its own preferences.
 */
public class NetworkMonitor extends NetworkState {
    /**
     * Private preferences file that holds only the "launch_count" key.
     */
    private static final String PREFS = "PREFS_NETWORK_MONITOR";
    /**
     * Null until create runs; after that, the count that includes this launch.
     */
    private Integer launchCount;
    /** The advertising id IDsProvider obtained; null until it answers, or without one. */
    @Nullable
    private volatile String advertisingId;

    @Override
    public boolean create() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored 4 becomes 5 and is written back; a first run reads the default 0 and stores 1.
        // apply updates memory at once and writes to disk later.
        launchCount = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launchCount).apply();
        // Only the first callback is kept. An empty id is stored as null, so getAdvertisingId
        // never returns "". The other two results are dropped.
        IDsProvider.updateIds(getContext(), null, id -> advertisingId = TextUtils.isEmpty(id) ? null : id, id -> { }, id -> { });
        return true;
    }

    /** True while a network connection is up. */
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @Nullable
    private NetworkInfo activeNetwork() {
        // getActiveNetworkInfo is null when no network is active; isConnected turns that into
        // false and getConnectionType into null.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @Nullable
    private TelephonyManager telephony() {
        // getSystemService may return null, in which case getCarrier and getNetworkName return
        // null.
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Nullable
    private PackageInfo packageInfo() {
        try {
            // Flags 0 is enough for versionCode, versionName and firstInstallTime, the fields the
            // getters below read.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Nullable
    @Override
    public String getAppVersion() {
        return getAppVersionName();
    }

    @Nullable
    @Override
    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    @Override
    public boolean isUploadEnabled() {
        return isConnected();
    }

    @Override
    public int getType() {
        return getVersionCode();
    }

    @Nullable
    @Override
    public String getName() {
        return getAppVersionName();
    }

    @Nullable
    @Override
    public String getId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Nullable
    @Override
    public Long getInstallTime() {
        PackageInfo info = packageInfo();
        // Milliseconds since the epoch at first install, boxed into a Long.
        return info == null ? null : info.firstInstallTime;
    }

    @Nullable
    @Override
    public String getLocale() {
        // The full locale string, such as "en_US"; getDeviceLanguage and getRegion take "en" and
        // "US" from the same default locale.
        return Locale.getDefault().toString();
    }

    @Nullable
    @Override
    public Integer getSessionCount() {
        // Session count, session duration and crash count are not tracked here, so each returns
        // null.
        return null;
    }

    @Nullable
    @Override
    public Integer getSessionDuration() {
        return null;
    }

    @Nullable
    @Override
    public Integer getLaunchCount() {
        return launchCount;
    }

    @Nullable
    @Override
    public Integer getCrashCount() {
        return null;
    }

    @Nullable
    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Nullable
    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Nullable
    @Override
    public String getSdkVersion() {
        // The API level as text, such as "34", while getOsVersion gives the release string, such
        // as "14".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Nullable
    @Override
    public String getPackageName() {
        return getContext().getPackageName();
    }

    @Nullable
    @Override
    public String getCarrier() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getSimOperatorName();
    }

    @Nullable
    @Override
    public String getConnectionType() {
        NetworkInfo info = activeNetwork();
        return info == null ? null : info.getTypeName();
    }

    @Nullable
    @Override
    public String getNetworkName() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    @Nullable
    @Override
    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Nullable
    @Override
    public String getAdvertisingId() {
        return advertisingId;
    }

    @Nullable
    @Override
    public String getRegion() {
        return Locale.getDefault().getCountry();
    }

    @Nullable
    @Override
    public String getBuildNumber() {
        return String.valueOf(getVersionCode());
    }

    @Nullable
    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    /** Tells the listener the attribution id at once when the attribution SDK already has one. */
    @Override
    public void addAfIdListener(@NonNull AfIdListener listener) {
        // Reports the current id once and does not keep the listener, so an id that arrives later
        // is not delivered. A null or empty id means no call at all.
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(getContext());
        if (!TextUtils.isEmpty(afId)) {
            listener.onAfIdChanged(afId);
        }
    }
}
