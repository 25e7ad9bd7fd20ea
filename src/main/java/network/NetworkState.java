package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.BaseDependency;

/**
 * The device, app and connection facts the SDK reads: app version, install time, carrier and
 * connection, locale, and whether events may be uploaded now. Implemented by
 * connectivity.NetworkMonitor.
 */
public abstract class NetworkState extends BaseDependency {

    /** Told the attribution id once it is known. */
    public interface AfIdListener {
        void onAfIdChanged(@NonNull String afId);
    }

    /** The app's version code, compared with the stored one to detect an upgrade. */
    public abstract int getVersionCode();

    /** The app's version name. */
    @Nullable
    public abstract String getAppVersion();

    @Nullable
    public abstract String getAppVersionName();

    /** Events are uploaded only while this holds (a connection is up). */
    public abstract boolean isUploadEnabled();

    /** The app's version code, as written to the account and settings stores. */
    public abstract int getType();

    /** The app's version name, as written to the account and settings stores. */
    @Nullable
    public abstract String getName();

    /** The device's Android id. */
    @Nullable
    public abstract String getId();

    @Nullable
    public abstract Long getInstallTime();

    @Nullable
    public abstract String getLocale();

    @Nullable
    public abstract Integer getSessionCount();

    @Nullable
    public abstract Integer getSessionDuration();

    @Nullable
    public abstract Integer getLaunchCount();

    @Nullable
    public abstract Integer getCrashCount();

    @Nullable
    public abstract String getDeviceModel();

    @Nullable
    public abstract String getOsVersion();

    @Nullable
    public abstract String getSdkVersion();

    @Nullable
    public abstract String getPackageName();

    @Nullable
    public abstract String getCarrier();

    @Nullable
    public abstract String getConnectionType();

    @Nullable
    public abstract String getNetworkName();

    @Nullable
    public abstract String getDeviceLanguage();

    @Nullable
    public abstract String getAdvertisingId();

    @Nullable
    public abstract String getRegion();

    @Nullable
    public abstract String getBuildNumber();

    @Nullable
    public abstract String getBrand();

    public abstract void addAfIdListener(@NonNull AfIdListener listener);
}
