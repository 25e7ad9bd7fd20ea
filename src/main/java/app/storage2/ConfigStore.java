/*
 * Stores and reads typed options in a PreferenceStore, where each option's key name comes from
 * either an AccountProfile or a ContentMetadata dependency rather than from constants here.
 * create() must succeed first to fetch all three dependencies. After that, each getter calls
 * reader.getOption with one key and a TypedKey that fixes the result type. edit() returns a
 * Builder that takes a single editor from the same store, queues writes through put or
 * putIfNotNull, and hands them to that editor in apply(). isFirstLaunch and isUpgrade derive flags
 * from the stored kind integer.
 */
package app.storage2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import network.NetworkState;

import app.config2.ConfigStatus;
import app.config2.NamedValueSet;

import app.remote.model.ContentBlockList;

import clock.ClockModule;

import model.AccountProfile;
import model.ContentMetadata;
import model.PreferenceStore;
import model.TypedKey;

/**
 * A getter and its setter see the same option only because both call the same key getter on
 * settings or metadata. Changing the key on one side without the other splits them into two
 * separate options.
 */
public final class ConfigStore extends ClockModule {

    /**
     * These three fields stay null until create() succeeds, so any getter called before that
     * throws NullPointerException.
     */
    private PreferenceStore reader;
    /**
     * settings and metadata supply only key names; every value read or written lives in reader.
     */
    private AccountProfile settings;
    private ContentMetadata metadata;

    /**
     * The four read helpers differ only in the TypedKey they pass, which fixes the boxed return
     * type. Results are nullable, so every getter built on them can return null and callers must
     * check.
     */
    @Nullable
    private Boolean readBoolean(@NonNull String name) {
        return reader.getOption(name, TypedKey.BOOLEAN_TYPE);
    }

    @Nullable
    private Integer readInteger(@NonNull String name) {
        return reader.getOption(name, TypedKey.INTEGER_TYPE);
    }

    @Nullable
    private Long readLong(@NonNull String name) {
        return reader.getOption(name, TypedKey.LONG_TYPE);
    }

    @Nullable
    private String readString(@NonNull String name) {
        return reader.getOption(name, TypedKey.STRING_TYPE);
    }

    @Override
    @Nullable
    public String getAttributionId() {
        // Reads the key from metadata.getCountry(), which setAttributionId writes.
        return readString(metadata.getCountry());
    }

    @Override
    @Nullable
    public String getRegion() {
        // Paired with setRegion through metadata.getDate().
        return readString(metadata.getDate());
    }

    @Override
    @Nullable
    public String getDeviceId() {
        // Paired with setUuid through metadata.getDevice(). setUuid keeps an existing non-empty
        // value, so this returns the first one stored.
        return readString(metadata.getDevice());
    }

    @Override
    @Nullable
    public String getAfId() {
        return readString(metadata.getEvent());
    }

    @Override
    @Nullable
    public String getAndroidId() {
        return readString(metadata.getFile());
    }

    @Override
    @Nullable
    public Long getGdprConsentTime() {
        // Paired with setGdprConsentTime through settings.getScope().
        return readLong(settings.getScope());
    }

    @Override
    @Nullable
    public Long getStartTime() {
        // Paired with setStartTime through settings.getUrl().
        return readLong(settings.getUrl());
    }

    @Override
    @Nullable
    public ConfigStatus getConfigStatus() {
        // ConfigStatus has its own TypedKey, so this calls getOption directly instead of a helper.
        // setGdprConsentStatus writes this key (settings.getYear()).
        return reader.getOption(
                settings.getYear(), TypedKey.CONFIG_STATUS_TYPE);
    }

    @Override
    @Nullable
    public NamedValueSet getImeiSet() {
        // NamedValueSet also needs its own TypedKey; setImeiSet writes the same
        // metadata.getLanguage() key.
        return reader.getOption(
                metadata.getLanguage(), TypedKey.NAMED_VALUE_SET_TYPE);
    }

    @Override
    @Nullable
    public String getLastAppVersion() {
        return readString(settings.getJson());
    }

    @Override
    @Nullable
    public Integer getLastVersionCode() {
        // This stored kind drives both isFirstLaunch and isUpgrade, and it is written by
        // setLastVersionCode through settings.getKind().
        return readInteger(settings.getKind());
    }

    @Override
    @Nullable
    public String getLastSdkVersion() {
        return readString(settings.getLocale());
    }

    @Override
    @Nullable
    public String getCustomerUserId() {
        return readString(metadata.getQuality());
    }

    @Override
    @Nullable
    public String getSavedAccountId() {
        return readString(settings.getHeader());
    }

    @Override
    @Nullable
    public String getCustomerUserIdV2() {
        return readString(metadata.getSize());
    }

    @Override
    @Nullable
    public String getTimezone() {
        return readString(metadata.getTimezone());
    }

    @Override
    @Nullable
    public String getOaid() {
        return readString(metadata.getUnit());
    }

    @Override
    @Nullable
    public Long getTimeOffset() {
        // Paired with setTimeOffset through settings.getImage().
        return readLong(settings.getImage());
    }

    @Override
    @Nullable
    public String getBuildNumber() {
        return readString(metadata.getSummary());
    }

    @Override
    @Nullable
    public Integer getExpiryTtl() {
        // Paired with setExpiryTtl through settings.getMessage().
        return readInteger(settings.getMessage());
    }

    @Override
    @Nullable
    public Long getLastCacheHitTime() {
        return readLong(metadata.getSuffix());
    }

    // A missing kind counts as 0.
    @Override
    public boolean isFirstLaunch() {
        Integer priority = getLastVersionCode();
        // For example, a stored null becomes 0 and gives true, while a stored 12 gives false.
        return (priority == null ? 0 : priority) == 0;
    }

    // True for the default kind, or when the network type differs from the stored kind.
    @Override
    public boolean isUpgrade() {
        if (isFirstLaunch()) {
            return true;
        }
        // Without a NetworkState dependency, a launch that is not the first is never reported as
        // an upgrade.
        final NetworkState networkState = getDependency(NetworkState.class);
        if (networkState != null) {
            int networkType = networkState.getVersionCode();
            // By this point isFirstLaunch has returned false, so the stored kind was non-zero on
            // that read. The value is read again here rather than reused. For example, a stored 7
            // against a network value of 8 gives true, and 8 against 8 gives false.
            int requiredType = (getLastVersionCode() != null) ?
                    getLastVersionCode() : 0;
            return networkType != requiredType;
        }
        return false;
    }

    @Override
    @Nullable
    public Boolean isLimitTrackingEnabled() {
        return readBoolean(metadata.getNetwork());
    }

    @Override
    public boolean create() {
        // The first missing dependency stops setup, and super.create() runs only when all
        // three are present. Fields assigned before the failing one stay set after a false return.
        if ((reader = getDependency(PreferenceStore.class)) == null) return false;
        if ((settings = getDependency(AccountProfile.class)) == null) return false;
        if ((metadata = getDependency(ContentMetadata.class)) == null) return false;
        return super.create();
    }

    @Override
    public ClockModule.Builder edit() {
        // Each call builds a new Builder with its own editor from reader. Writes made through one
        // builder go to its editor only and are handed on when that builder's apply() runs.
        return new Builder(settings, metadata, reader);
    }

    @Override
    @Nullable
    public String getCarrier() {
        // This does the same read as readString, written out inline; setCarrier writes this
        // metadata.getKeyword() key.
        return reader.getOption(metadata.getKeyword(), TypedKey.STRING_TYPE);
    }

    @Override
    @Nullable
    public String getConnectionType() {
        // Paired with setConnectionType through metadata.getRating().
        return readString(metadata.getRating());
    }

    @Override
    @Nullable
    public Long getLastUploadTime() {
        return readLong(settings.getDescription());
    }

    @Override
    @Nullable
    public Long getFirstLaunch() {
        // Paired with setFirstLaunch through metadata.getRange(). That setter skips null, so a
        // missing value here means no non-null value has been written.
        return readLong(metadata.getRange());
    }

    @Override
    @Nullable
    public Integer getTag() {
        return readInteger(metadata.getTag());
    }

    @Override
    @Nullable
    public String getDeviceLanguage() {
        return readString(metadata.getWallet());
    }

    @Override
    @Nullable
    public String getJsonId() {
        return readString(metadata.getWidth());
    }

    @Override
    @Nullable
    public String getAppVersion() {
        return readString(metadata.getAddress());
    }

    @Override
    @Nullable
    public Integer getLongTtl() {
        // Paired with setLongTtl through settings.getNote(). getShortTtl below uses
        // settings.getOrigin() in the same way.
        return readInteger(settings.getNote());
    }

    @Override
    @Nullable
    public Integer getShortTtl() {
        return readInteger(settings.getOrigin());
    }

    @Override
    @Nullable
    public ContentBlockList getContentBlocks() {
        // ContentBlockList has its own TypedKey. setContentBlocks writes this key and passes null
        // through when given one.
        return reader.getOption(
                settings.getPhone(), TypedKey.CONTENT_BLOCKS_TYPE);
    }

    @Override
    @Nullable
    public String getLocale() {
        return readString(metadata.getCity());
    }

    /**
     * Setters return this Builder so that calls can be chained. No setter writes to the store
     * until apply() runs.
     */
    public static final class Builder extends ClockModule.Builder {

        @NonNull
        private final AccountProfile settings;

        @NonNull
        private final ContentMetadata metadata;

        @NonNull
        private final PreferenceStore.Editor editor;

        @NonNull
        private final PreferenceStore reader;

        Builder(@NonNull AccountProfile settings,
                @NonNull ContentMetadata metadata, @NonNull PreferenceStore reader) {
            this.settings = settings;
            this.metadata = metadata;
            // The editor is taken once here, so every setter on this builder queues onto the same
            // editor.
            this.editor = reader.edit();
            // reader is kept so that setAppVersion and setUuid can check what is already stored
            // before writing.
            this.reader = reader;
        }

        /**
         * Hands the value to putOption as given, null included, and returns this builder.
         */
        private <T> ClockModule.Builder put(@NonNull String name, T value) {
            editor.putOption(name, value);
            return this;
        }

        /**
         * A null value writes nothing, so the existing stored option stays as it is. setHost,
         * setFirstLaunch, setYearly and setZip use this path for their boxed parameters.
         */
        private <T> ClockModule.Builder putIfNotNull(@NonNull String name, T value) {
            if (value != null) {
                editor.putOption(name, value);
            }
            return this;
        }

        @Override
        @NonNull
        public ClockModule.Builder setHost(@Nullable Double x) {
            return putIfNotNull(metadata.getHost(), x);
        }

        @Override
        @NonNull
        public ClockModule.Builder setGdprConsentStatus(@NonNull ConfigStatus t) {
            // The ConfigStatus is read back by getConfigStatus under the same settings.getYear()
            // key.
            return put(settings.getYear(), t);
        }

        @Override
        @NonNull
        public ClockModule.Builder setImeiSet(@NonNull NamedValueSet names) {
            return put(metadata.getLanguage(), names);
        }

        @Override
        @NonNull
        public ClockModule.Builder setOsVersion(@NonNull String os) {
            return put(metadata.getOs(), os);
        }

        @Override
        @NonNull
        public ClockModule.Builder setPackageName(@NonNull String platform) {
            return put(metadata.getPlatform(), platform);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLastAppVersion(@NonNull String json) {
            return put(settings.getJson(), json);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLastVersionCode(int kind) {
            // A kind of 0 makes isFirstLaunch() true and isUpgrade() true.
            return put(settings.getKind(), kind);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLastSdkVersion(@NonNull String locale) {
            return put(settings.getLocale(), locale);
        }

        @Override
        @NonNull
        public ClockModule.Builder setCustomerUserId(@NonNull String quality) {
            return put(metadata.getQuality(), quality);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAccountId(@Nullable String header) {
            // The header parameter is nullable but goes through put rather than putIfNotNull. A
            // null is therefore passed to the editor, as with setBrand, setDeviceModel,
            // setNetworkName, setAppKey, setAdvertisingId and setContentBlocks.
            return put(settings.getHeader(), header);
        }

        @Override
        @NonNull
        public ClockModule.Builder setFirstLaunch(@Nullable Long y) {
            // A null y leaves any earlier first-launch value in place.
            return putIfNotNull(metadata.getRange(), y);
        }

        @Override
        @NonNull
        public ClockModule.Builder setCustomerUserIdV2(@NonNull String size) {
            return put(metadata.getSize(), size);
        }

        @Override
        @NonNull
        public ClockModule.Builder setTimezone(@NonNull String timezone) {
            return put(metadata.getTimezone(), timezone);
        }

        @Override
        @NonNull
        public ClockModule.Builder setOaid(@NonNull String unit) {
            return put(metadata.getUnit(), unit);
        }

        @Override
        @NonNull
        public ClockModule.Builder setSessionCount(int weight) {
            // This setter and the three int setters after it box their value to Integer for put.
            return put(metadata.getWeight(), weight);
        }

        @Override
        @NonNull
        public ClockModule.Builder setCrashCount(int extra) {
            return put(metadata.getExtra(), extra);
        }

        @Override
        @NonNull
        public ClockModule.Builder setSessionDuration(int yield) {
            return put(metadata.getYield(), yield);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLaunchCount(int zone) {
            return put(metadata.getZone(), zone);
        }

        @Override
        @NonNull
        public ClockModule.Builder setSubtitle(@NonNull String subtitle) {
            return put(metadata.getSubtitle(), subtitle);
        }

        @Override
        @NonNull
        public ClockModule.Builder setTimeOffset(long image) {
            // The long is boxed to Long, which matches the LONG_TYPE read in getTimeOffset.
            return put(settings.getImage(), image);
        }

        @Override
        @NonNull
        public ClockModule.Builder setBuildNumber(@NonNull String summary) {
            return put(metadata.getSummary(), summary);
        }

        @Override
        @NonNull
        public ClockModule.Builder setExpiryTtl(int count) {
            return put(settings.getMessage(), count);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLastCacheHitTime(long suffix) {
            return put(metadata.getSuffix(), suffix);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLimitTrackingEnabled(boolean network) {
            return put(metadata.getNetwork(), network);
        }

        @Override
        @NonNull
        public ClockModule.Builder setBrand(@Nullable String brand) {
            // This key is a fixed string literal, unlike the others, which come from settings or
            // metadata, so it does not change when those key sources do.
            return put("KEY_DEVICE_BRAND", brand);
        }

        @Override
        @NonNull
        public ClockModule.Builder setDeviceModel(@Nullable String model) {
            return put(metadata.getModel(), model);
        }

        @Override
        @NonNull
        public ClockModule.Builder setNetworkName(@Nullable String name) {
            return put(metadata.getNickname(), name);
        }

        @Override
        public void apply() {
            // Until this runs, every value passed to a setter sits only in this builder's editor.
            editor.apply();
        }

        @Override
        @NonNull
        public ClockModule.Builder setSdkVersion(@NonNull String prefix) {
            return put(metadata.getPrefix(), prefix);
        }

        @Override
        @NonNull
        public ClockModule.Builder setCarrier(@NonNull String keyword) {
            return put(metadata.getKeyword(), keyword);
        }

        @Override
        @NonNull
        public ClockModule.Builder setConnectionType(@NonNull String rating) {
            return put(metadata.getRating(), rating);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAutopilotId(int section) {
            return put(metadata.getSection(), section);
        }

        @Override
        @NonNull
        public ClockModule.Builder setTag(int tag) {
            return put(metadata.getTag(), tag);
        }

        @Override
        @NonNull
        public ClockModule.Builder setProcessName(@NonNull String thumbnail) {
            return put(metadata.getThumbnail(), thumbnail);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAppKey(@Nullable String video) {
            return put(metadata.getVideo(), video);
        }

        @Override
        @NonNull
        public ClockModule.Builder setDeviceLanguage(@NonNull String wallet) {
            return put(metadata.getWallet(), wallet);
        }

        @Override
        @NonNull
        public ClockModule.Builder setJsonId(@NonNull String width) {
            return put(metadata.getWidth(), width);
        }

        @Override
        @NonNull
        public ClockModule.Builder setYearly(@Nullable Integer count) {
            // A null count skips the write; setZip below behaves the same way.
            return putIfNotNull(metadata.getYearly(), count);
        }

        @Override
        @NonNull
        public ClockModule.Builder setZip(@Nullable Integer zip) {
            return putIfNotNull(metadata.getZip(), zip);
        }

        // An address that is already stored is kept.
        @Override
        @NonNull
        public ClockModule.Builder setAppVersion(@NonNull String address) {
            // The check reads the stored value through reader. TextUtils.isEmpty treats both null
            // and "" as empty, so for example a stored "" is overwritten with address, while a
            // stored "abc" makes this a no-op that returns this.
            if (!TextUtils.isEmpty(reader.getOption(
                    metadata.getAddress(), TypedKey.STRING_TYPE))) return this;
            return put(metadata.getAddress(), address);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLongTtl(int note) {
            return put(settings.getNote(), note);
        }

        @Override
        @NonNull
        public ClockModule.Builder setShortTtl(int origin) {
            return put(settings.getOrigin(), origin);
        }

        @Override
        @NonNull
        public ClockModule.Builder setContentBlocks(@Nullable ContentBlockList blocks) {
            // Unlike the boxed setters that use putIfNotNull, a null list here is handed to the
            // editor.
            return put(settings.getPhone(), blocks);
        }

        @Override
        @NonNull
        public ClockModule.Builder setLocale(@NonNull String city) {
            return put(metadata.getCity(), city);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAttributionId(@NonNull String country) {
            return put(metadata.getCountry(), country);
        }

        @Override
        @NonNull
        public ClockModule.Builder setRegion(@NonNull String date) {
            return put(metadata.getDate(), date);
        }

        // A device that is already stored is kept.
        @Override
        @NonNull
        public ClockModule.Builder setUuid(@NonNull String device) {
            // The same check as setAppVersion applies: a stored null or "" lets device be written,
            // and any other stored string is kept.
            if (!TextUtils.isEmpty(reader.getOption(
                    metadata.getDevice(), TypedKey.STRING_TYPE))) return this;
            return put(metadata.getDevice(), device);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAfId(@NonNull String event) {
            return put(metadata.getEvent(), event);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAndroidId(@NonNull String file) {
            return put(metadata.getFile(), file);
        }

        @Override
        @NonNull
        public ClockModule.Builder setAdvertisingId(@Nullable String gender) {
            return put(metadata.getGender(), gender);
        }

        @Override
        @NonNull
        public ClockModule.Builder setGdprConsentTime(long scope) {
            // Paired with getGdprConsentTime through settings.getScope().
            return put(settings.getScope(), scope);
        }

        @Override
        @NonNull
        public ClockModule.Builder setTitle(@NonNull String title) {
            return put(settings.getTitle(), title);
        }

        @Override
        @NonNull
        public ClockModule.Builder setStartTime(long url) {
            // Paired with getStartTime through settings.getUrl(), stored as a boxed Long.
            return put(settings.getUrl(), url);
        }
    }
}
