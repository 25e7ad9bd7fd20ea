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
    public abstract String getCountry();

    @Nullable
    public abstract String getDate();

    @Nullable
    public abstract String getDeviceId();

    @Nullable
    public abstract String getAfId();

    @Nullable
    public abstract String getAndroidId();

    @Nullable
    public abstract Long getGdprConsentTime();

    @Nullable
    public abstract Long getStartTime();

    @Nullable
    public abstract ConfigStatus getConfigStatus();

    @Nullable
    public abstract NamedValueSet getImeiSet();

    @Nullable
    public abstract String getLastAppVersion();

    @Nullable
    public abstract Integer getKind();

    @Nullable
    public abstract String getLastSdkVersion();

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
    public abstract Long getSessionStart();

    @Nullable
    public abstract String getSummary();

    @Nullable
    public abstract Integer getExpiryTtl();

    @Nullable
    public abstract Long getLastCacheHitTime();

    public abstract boolean isFirstLaunch();

    public abstract boolean isUpgrade();

    @Nullable
    public abstract Boolean isLimitTrackingEnabled();

    @Nullable
    public abstract String getKeyword();

    @Nullable
    public abstract String getRating();

    @Nullable
    public abstract Long getLastUploadTime();

    @Nullable
    public abstract Long getFirstLaunch();

    @Nullable
    public abstract Integer getTag();

    @Nullable
    public abstract String getWallet();

    @Nullable
    public abstract String getWidth();

    @Nullable
    public abstract String getAppVersion();

    @Nullable
    public abstract Integer getLongTtl();

    @Nullable
    public abstract Integer getShortTtl();

    @Nullable
    public abstract ContentBlockList getContentBlocks();

    @Nullable
    public abstract String getLocale();

    @NonNull
    public abstract Builder edit();

    /**
     * Collects changes; nothing is stored before apply().
     */
    public abstract static class Builder {
        @NonNull
        public abstract Builder setHost(@Nullable Double x);

        @NonNull
        public abstract Builder setGdprConsentStatus(@NonNull ConfigStatus t);

        @NonNull
        public abstract Builder setImeiSet(@NonNull NamedValueSet names);

        @NonNull
        public abstract Builder setOsVersion(@NonNull String os);

        @NonNull
        public abstract Builder setPackageName(@NonNull String platform);

        @NonNull
        public abstract Builder setUserId(@NonNull String json);

        @NonNull
        public abstract Builder setNetworkType(int kind);

        @NonNull
        public abstract Builder setSource(@NonNull String locale);

        @NonNull
        public abstract Builder setCustomerUserId(@NonNull String quality);

        @NonNull
        public abstract Builder setAccountId(@Nullable String header);

        @NonNull
        public abstract Builder setFirstLaunch(@Nullable Long y);

        @NonNull
        public abstract Builder setCustomerUserIdV2(@NonNull String size);

        @NonNull
        public abstract Builder setTimezone(@NonNull String timezone);

        @NonNull
        public abstract Builder setOaid(@NonNull String unit);

        @NonNull
        public abstract Builder setSessionCount(int weight);

        @NonNull
        public abstract Builder setCrashCount(int extra);

        @NonNull
        public abstract Builder setSessionDuration(int yield);

        @NonNull
        public abstract Builder setLaunchCount(int zone);

        @NonNull
        public abstract Builder setSubtitle(@NonNull String subtitle);

        @NonNull
        public abstract Builder setTimeOffset(long image);

        @NonNull
        public abstract Builder setBuildNumber(@NonNull String summary);

        @NonNull
        public abstract Builder setStep(int count);

        @NonNull
        public abstract Builder setSuffix(long suffix);

        @NonNull
        public abstract Builder setLimitTrackingEnabled(boolean network);

        @NonNull
        public abstract Builder setBrand(@Nullable String brand);

        @NonNull
        public abstract Builder setDeviceModel(@Nullable String model);

        @NonNull
        public abstract Builder setNetworkName(@Nullable String name);

        @NonNull
        public abstract Builder setSdkVersion(@NonNull String prefix);

        @NonNull
        public abstract Builder setCarrier(@NonNull String keyword);

        @NonNull
        public abstract Builder setConnectionType(@NonNull String rating);

        @NonNull
        public abstract Builder setErrorCode(int section);

        @NonNull
        public abstract Builder setTag(int tag);

        @NonNull
        public abstract Builder setProcessName(@NonNull String thumbnail);

        @NonNull
        public abstract Builder setErrorDetail(@Nullable String video);

        @NonNull
        public abstract Builder setDeviceLanguage(@NonNull String wallet);

        @NonNull
        public abstract Builder setErrorMessage(@NonNull String width);

        @NonNull
        public abstract Builder setYearly(@Nullable Integer count);

        @NonNull
        public abstract Builder setZip(@Nullable Integer zip);

        @NonNull
        public abstract Builder setAppVersion(@NonNull String address);

        @NonNull
        public abstract Builder setMaxSize(int note);

        @NonNull
        public abstract Builder setMinSize(int origin);

        @NonNull
        public abstract Builder setContentBlocks(@Nullable ContentBlockList blocks);

        @NonNull
        public abstract Builder setLocale(@NonNull String city);

        @NonNull
        public abstract Builder setAttributionId(@NonNull String country);

        @NonNull
        public abstract Builder setRegion(@NonNull String date);

        @NonNull
        public abstract Builder setUuid(@NonNull String device);

        @NonNull
        public abstract Builder setAfId(@NonNull String event);

        @NonNull
        public abstract Builder setAndroidId(@NonNull String file);

        @NonNull
        public abstract Builder setAdvertisingId(@Nullable String gender);

        @NonNull
        public abstract Builder setGdprConsentTime(long scope);

        @NonNull
        public abstract Builder setTitle(@NonNull String title);

        @NonNull
        public abstract Builder setStartTime(long url);

        public abstract void apply();
    }
}
