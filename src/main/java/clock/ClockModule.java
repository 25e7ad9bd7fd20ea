/*
 * Declares a settings store: each getter reads one stored value, and edit() returns a Builder that
 * collects setter calls and stores them together when apply() is called. Boxed return types let a
 * getter report an absent value as null. isFirstLaunch and isUpgrade return primitive booleans, so
 * an implementation must give an answer even when nothing is stored.
 */
package clock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigStatus;
import app.config2.NamedValueSet;
import app.remote.model.ContentBlockList;
import app.startup.ProvidingDependency;

/**
 * The SDK-wide settings: first launch and upgrade state, consent status, fetch intervals, ids and
 * the stored device and app values. Every getter returns null when its value is absent.
 */
public abstract class ClockModule extends ProvidingDependency {

    @Nullable
    public abstract String getAttributionId();

    @Nullable
    public abstract String getRegion();

    @Nullable
    public abstract String getDeviceId();

    @Nullable
    public abstract String getAfId();

    @Nullable
    public abstract String getAndroidId();

    /**
     * A boxed Long, so an unrecorded consent time reads as null rather than zero; Builder's
     * setGdprConsentTime takes a primitive long.
     */
    @Nullable
    public abstract Long getGdprConsentTime();

    @Nullable
    public abstract Long getStartTime();

    /**
     * Builder's setGdprConsentStatus requires a non-null status.
     */
    @Nullable
    public abstract ConfigStatus getConfigStatus();

    @Nullable
    public abstract NamedValueSet getImeiSet();

    @Nullable
    public abstract String getLastAppVersion();

    /**
     * An Integer rather than an int, so a store with no recorded version code can return null.
     */
    @Nullable
    public abstract Integer getLastVersionCode();

    @Nullable
    public abstract String getLastSdkVersion();

    /**
     * getCustomerUserId and getCustomerUserIdV2 are separate values, and Builder has a separate
     * setter for each.
     */
    @Nullable
    public abstract String getCustomerUserId();

    @Nullable
    public abstract String getSavedAccountId();

    @Nullable
    public abstract String getCustomerUserIdV2();

    @Nullable
    public abstract String getTimezone();

    @Nullable
    public abstract String getOaid();

    @Nullable
    public abstract Long getTimeOffset();

    @Nullable
    public abstract String getBuildNumber();

    /**
     * getExpiryTtl, getLongTtl and getShortTtl return boxed Integers, while their Builder setters
     * take a primitive int argument named seconds.
     */
    @Nullable
    public abstract Integer getExpiryTtl();

    @Nullable
    public abstract Long getLastCacheHitTime();

    /**
     * Unlike most getters this returns a primitive, so it can never be null.
     */
    public abstract boolean isFirstLaunch();

    public abstract boolean isUpgrade();

    /**
     * A boxed Boolean with three states: true, false, or null when no value is stored.
     */
    @Nullable
    public abstract Boolean isLimitTrackingEnabled();

    @Nullable
    public abstract String getCarrier();

    @Nullable
    public abstract String getConnectionType();

    @Nullable
    public abstract Long getLastUploadTime();

    /**
     * A nullable Long, unlike the boolean isFirstLaunch; Builder's setFirstLaunch also accepts
     * null.
     */
    @Nullable
    public abstract Long getFirstLaunch();

    @Nullable
    public abstract Integer getTag();

    @Nullable
    public abstract String getDeviceLanguage();

    @Nullable
    public abstract String getJsonId();

    @Nullable
    public abstract String getAppVersion();

    @Nullable
    public abstract Integer getLongTtl();

    @Nullable
    public abstract Integer getShortTtl();

    /**
     * Builder's setContentBlocks accepts null for this value.
     */
    @Nullable
    public abstract ContentBlockList getContentBlocks();

    @Nullable
    public abstract String getLocale();

    /**
     * Changes made through the returned Builder reach the store only when its apply() is called.
     */
    @NonNull
    public abstract Builder edit();

    /**
     * Collects changes; nothing is stored before apply().
     */
    public abstract static class Builder {
        @NonNull
        public abstract Builder setHost(@Nullable Double host);

        @NonNull
        public abstract Builder setGdprConsentStatus(@NonNull ConfigStatus status);

        @NonNull
        public abstract Builder setImeiSet(@NonNull NamedValueSet imeis);

        @NonNull
        public abstract Builder setOsVersion(@NonNull String os);

        @NonNull
        public abstract Builder setPackageName(@NonNull String packageName);

        @NonNull
        public abstract Builder setLastAppVersion(@NonNull String versionName);

        /**
         * Takes a primitive int, although getLastVersionCode returns a nullable Integer, so this
         * setter has no way to record an absent version code.
         */
        @NonNull
        public abstract Builder setLastVersionCode(int versionCode);

        @NonNull
        public abstract Builder setLastSdkVersion(@NonNull String sdkVersion);

        @NonNull
        public abstract Builder setCustomerUserId(@NonNull String id);

        @NonNull
        public abstract Builder setAccountId(@Nullable String accountId);

        @NonNull
        public abstract Builder setFirstLaunch(@Nullable Long time);

        @NonNull
        public abstract Builder setCustomerUserIdV2(@NonNull String id);

        @NonNull
        public abstract Builder setTimezone(@NonNull String timezone);

        @NonNull
        public abstract Builder setOaid(@NonNull String oaid);

        @NonNull
        public abstract Builder setSessionCount(int count);

        @NonNull
        public abstract Builder setCrashCount(int count);

        @NonNull
        public abstract Builder setSessionDuration(int duration);

        @NonNull
        public abstract Builder setLaunchCount(int count);

        @NonNull
        public abstract Builder setSubtitle(@NonNull String subtitle);

        /**
         * A primitive long, although getTimeOffset returns a nullable Long.
         */
        @NonNull
        public abstract Builder setTimeOffset(long offset);

        @NonNull
        public abstract Builder setBuildNumber(@NonNull String buildNumber);

        @NonNull
        public abstract Builder setExpiryTtl(int seconds);

        @NonNull
        public abstract Builder setLastCacheHitTime(long time);

        @NonNull
        public abstract Builder setLimitTrackingEnabled(boolean enabled);

        @NonNull
        public abstract Builder setBrand(@Nullable String brand);

        @NonNull
        public abstract Builder setDeviceModel(@Nullable String model);

        @NonNull
        public abstract Builder setNetworkName(@Nullable String name);

        @NonNull
        public abstract Builder setSdkVersion(@NonNull String sdkVersion);

        @NonNull
        public abstract Builder setCarrier(@NonNull String carrier);

        @NonNull
        public abstract Builder setConnectionType(@NonNull String type);

        @NonNull
        public abstract Builder setAutopilotId(int autopilotId);

        @NonNull
        public abstract Builder setTag(int tag);

        @NonNull
        public abstract Builder setProcessName(@NonNull String processName);

        @NonNull
        public abstract Builder setAppKey(@Nullable String appKey);

        @NonNull
        public abstract Builder setDeviceLanguage(@NonNull String language);

        @NonNull
        public abstract Builder setJsonId(@NonNull String jsonId);

        @NonNull
        public abstract Builder setYearly(@Nullable Integer count);

        @NonNull
        public abstract Builder setZip(@Nullable Integer zip);

        @NonNull
        public abstract Builder setAppVersion(@NonNull String version);

        @NonNull
        public abstract Builder setLongTtl(int seconds);

        @NonNull
        public abstract Builder setShortTtl(int seconds);

        @NonNull
        public abstract Builder setContentBlocks(@Nullable ContentBlockList blocks);

        @NonNull
        public abstract Builder setLocale(@NonNull String locale);

        @NonNull
        public abstract Builder setAttributionId(@NonNull String id);

        @NonNull
        public abstract Builder setRegion(@NonNull String region);

        @NonNull
        public abstract Builder setUuid(@NonNull String uuid);

        @NonNull
        public abstract Builder setAfId(@NonNull String afId);

        @NonNull
        public abstract Builder setAndroidId(@NonNull String androidId);

        @NonNull
        public abstract Builder setAdvertisingId(@Nullable String id);

        @NonNull
        public abstract Builder setGdprConsentTime(long time);

        @NonNull
        public abstract Builder setTitle(@NonNull String title);

        @NonNull
        public abstract Builder setStartTime(long time);

        /**
         * Stores the collected changes. Each setter returns a Builder, so calls can be chained
         * before this one.
         */
        public abstract void apply();
    }
}
