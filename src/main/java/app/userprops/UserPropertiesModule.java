/*
 * Keeps the stored user profile filled from device, network and config data. create resolves four
 * dependencies, registers for foreground events, then writes the startup properties once.
 * onForeground refreshes the values that can change while running, and accept writes identity
 * fields from each request config. edit hands out a new editor over the same profile. Every method
 * reads fields that create sets, so create must succeed before the others are called.
 */
package app.userprops;

import androidx.annotation.NonNull;

import java.util.UUID;

import controller.ControllerCallback;
import app.util.DebugCheck;
import app.monitor.ForegroundListener;
import app.monitor.Telemetry;
import network.NetworkState;
import clock.ClockModule;
import properties.UserProperties;
import properties.UserPropertiesProvider;
import app.remote.model.ContentBlockList;
import q4.SdkIdentity;
import q4.RequestConfig;
import model.AppSettings;
import time.TimeUtils;

public final class UserPropertiesModule extends UserPropertiesProvider
        implements ForegroundListener, ControllerCallback {
    /**
     * Set by create: profile is the store that is written, settings supplies device and network
     * values, and device supplies the name stored as the process name.
     */
    private ClockModule profile;
    private NetworkState settings;
    private AppSettings device;

    private void updateProperties(boolean isDebugEnabled) {
        final String process = device.getName();
        final ClockModule.Builder e = profile.edit();

        // A stored TRUE is replaced with the debug flag; FALSE or unset is left as is.
        if (Boolean.TRUE.equals(profile.isLimitTrackingEnabled())) {
            e.setLimitTrackingEnabled(isDebugEnabled);
        }
        // Values that are only stored once.
        if (profile.getDeviceId() == null) {
            // A new random UUID is written only while getDeviceId returns null.
            e.setUuid(UUID.randomUUID().toString());
        }
        if (profile.getFirstLaunch() == null) {
            e.setFirstLaunch(settings.getInstallTime());
        }
        if (profile.getAppVersion() == null) {
            e.setAppVersion(settings.getAppVersionName());
        }
        if (profile.getLocale() == null) {
            e.setLocale(settings.getLocale());
        }
        if (profile.getTimezone() == null) {
            e.setTimezone(TimeUtils.getTimezone());
        }

        final Integer sessions = settings.getSessionCount();
        // Missing counters are stored as 0; for example, a null session count and a launch count
        // of 3 are written as 0 and 3.
        final Integer sessionCount = (sessions == null)? 0 : sessions;
        final Integer duration = settings.getSessionDuration();
        final Integer sessionDuration = (duration == null)? 0 : duration;
        final Integer launches = settings.getLaunchCount();
        final Integer launchCount = (launches == null)? 0 : launches;
        final Integer crashes = settings.getCrashCount();
        final Integer crashCount = (crashes == null)? 0 : crashes;
        // These values are written on every run of updateProperties, replacing the stored ones,
        // and all go out in a single apply.
        e.setDeviceModel(settings.getDeviceModel())
        .setOsVersion(settings.getOsVersion())
        .setSdkVersion(settings.getSdkVersion())
        .setPackageName(settings.getPackageName())
        .setProcessName(process)
        .setCarrier(settings.getCarrier())
        .setConnectionType(settings.getConnectionType())
        .setNetworkName(settings.getNetworkName())
        .setDeviceLanguage(settings.getDeviceLanguage())
        .setSessionCount(sessionCount)
        .setSessionDuration(sessionDuration)
        .setLaunchCount(launchCount)
        .setCrashCount(crashCount)
        .apply();

        // Each later attribution id change is written through its own editor and apply, outside
        // the batch above.
        settings.addAfIdListener(new NetworkState.AfIdListener() {
            @Override
            public void onAfIdChanged(@NonNull final String afId) {
                profile.edit().setAttributionId(afId).apply();
            }
        });
    }

    /**
     * Uses a fresh builder on each call and commits once; create registers this module with the
     * telemetry listeners that call it.
     */
    @Override
    public void onForeground() {
        // These values can change while the process runs, so they are refreshed each time the session
        // comes to the foreground.
        profile.edit()
        .setCarrier(settings.getCarrier())
        .setNetworkName(settings.getNetworkName())
        .setDeviceLanguage(settings.getDeviceLanguage())
        .setConnectionType(settings.getConnectionType())
        .setAdvertisingId(settings.getAdvertisingId())
        .setRegion(settings.getRegion())
        .setBuildNumber(settings.getBuildNumber())
        .setBrand(settings.getBrand())
        .apply();
    }

    @Override
    public void accept(@NonNull RequestConfig configuration) {
        final SdkIdentity sdkIdentity = configuration.getSdkIdentity();
        // A config without an SDK identity leaves the profile untouched.
        if (sdkIdentity == null) return;

        final ClockModule.Builder e = profile.edit();
        final ContentBlockList contentBlocks = sdkIdentity.getPropertyMetas();
        // Content blocks are applied only when present. The identity fields are written after them
        // either way.
        if (contentBlocks != null) e.setContentBlocks(contentBlocks).apply();
        // The same builder is applied a second time here, so when content blocks are present the
        // builder is committed twice.
        e.setAutopilotId(sdkIdentity.getAutopilotId())
        .setJsonId(sdkIdentity.getJsonId())
        .setAppKey(sdkIdentity.getAppKey())
        .apply();
    }

    @Override
    public boolean create() {
        // Dependencies are checked in order. The first missing one makes create() return false
        // before the foreground listener is added or any properties are written.
        profile = getDependency(ClockModule.class);
        if (profile == null) return false;
        settings = getDependency(NetworkState.class);
        if (settings == null) return false;
        device = getDependency(AppSettings.class);
        if (device == null) return false;
        final Telemetry telemetry = getDependency(Telemetry.class);
        if (telemetry == null) return false;
        telemetry.addForegroundListener(this);
        // The result of DebugCheck.isDebug() is the value that replaces a stored TRUE
        // limit-tracking flag.
        updateProperties(DebugCheck.isDebug());
        return true;
    }

    @NonNull
    @Override
    public UserProperties edit() {
        // A new editor on each call, each with its own builder and changed flag.
        return new UserPropertiesEditor(profile);
    }
}
