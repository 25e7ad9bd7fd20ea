/*
 * Gives every ContentMetadata accessor a fixed preference-key string, and never returns null. Most
 * keys follow a lowercase prefs_key_ pattern, and a handful return uppercase KEY_ strings or other
 * literals. getDevice and getSubtitle both resolve through AutoPilotKeys, so they always return
 * the same key and values written under either share one entry. Changing a returned string changes
 * the key the value is stored under, so values stored under the old text are no longer found
 * through this accessor.
 */
package app.autopilot;

import androidx.annotation.NonNull;

import model.ContentMetadata;

/**
 * {@link ContentMetadata} key provider for AutoPilot: the preference key of each stored SDK value.
 */
public final class ContentMetadataService extends ContentMetadata {

    /**
     * Each accessor builds its string on every call, and nothing here caches or looks anything up
     * except the two AutoPilotKeys calls.
     */
    @NonNull
    @Override
    public String getAddress() {
        return "prefs_key_address";
    }

    @NonNull
    @Override
    public String getBrand() {
        return "KEY_CUSTOM_USER_PROPERTY";
    }

    @NonNull
    @Override
    public String getCity() {
        return "prefs_key_city";
    }

    @NonNull
    @Override
    public String getCountry() {
        return "prefs_key_country";
    }

    @NonNull
    @Override
    public String getDate() {
        return "prefs_key_date";
    }

    /**
     * Taken from AutoPilotKeys instead of a literal, so that this key and getSubtitle's cannot
     * drift apart.
     */
    @NonNull
    @Override
    public String getDevice() {
        return AutoPilotKeys.getInstance().getDeviceIdKey();
    }

    @NonNull
    @Override
    public String getEvent() {
        return "prefs_key_event";
    }

    @NonNull
    @Override
    public String getFile() {
        return "prefs_key_file";
    }

    /**
     * Like several accessors below, it returns an uppercase KEY_ string rather than the prefs_key_
     * form. Anything searching storage for this value must use this exact text, not a name derived
     * from the method.
     */
    @NonNull
    @Override
    public String getGender() {
        return "KEY_ADVERTISING_ID";
    }

    @NonNull
    @Override
    public String getHost() {
        return "prefs_key_host";
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return "prefs_key_identifier";
    }

    @NonNull
    @Override
    public String getLanguage() {
        return "KEY_IMEI";
    }

    @NonNull
    @Override
    public String getModel() {
        return "KEY_DEVICE_MODEL";
    }

    @NonNull
    @Override
    public String getNetwork() {
        return "prefs_key_network";
    }

    @NonNull
    @Override
    public String getOs() {
        return "KEY_OS_VERSION";
    }

    @NonNull
    @Override
    public String getPlatform() {
        return "KEY_BUNDLE_ID";
    }

    @NonNull
    @Override
    public String getQuality() {
        return "KEY_CUSTOMER_USER_ID";
    }

    @NonNull
    @Override
    public String getRange() {
        return "prefs_key_range";
    }

    @NonNull
    @Override
    public String getSize() {
        return "prefs_key_size";
    }

    @NonNull
    @Override
    public String getTimezone() {
        return "prefs_key_timezone";
    }

    @NonNull
    @Override
    public String getUnit() {
        return "prefs_key_unit";
    }

    /**
     * Returns a literal without either key prefix. Code matching keys by prefix will not find this
     * one.
     */
    @NonNull
    @Override
    public String getVendor() {
        return "EventSampleRatio";
    }

    @NonNull
    @Override
    public String getWeight() {
        return "prefs_key_weight";
    }

    @NonNull
    @Override
    public String getExtra() {
        return "prefs_key_extra";
    }

    @NonNull
    @Override
    public String getYield() {
        return "prefs_key_yield";
    }

    @NonNull
    @Override
    public String getZone() {
        return "prefs_key_zone";
    }

    /**
     * The device id the server gives (ConfigManager stores it as the subtitle), so it is kept under
     * the device id's key.
     */
    @NonNull
    @Override
    public String getSubtitle() {
        return AutoPilotKeys.getInstance().getDeviceIdKey();
    }

    @NonNull
    @Override
    public String getSummary() {
        return "prefs_key_summary";
    }

    @NonNull
    @Override
    public String getSuffix() {
        return "prefs_key_suffix";
    }

    @NonNull
    @Override
    public String getNickname() {
        return "prefs_key_nickname";
    }

    /**
     * Another uppercase key. Changing it moves where the value is kept.
     */
    @NonNull
    @Override
    public String getPrefix() {
        return "KEY_SDK_VERSION";
    }

    @NonNull
    @Override
    public String getKeyword() {
        return "prefs_key_keyword";
    }

    @NonNull
    @Override
    public String getRating() {
        return "prefs_key_rating";
    }

    @NonNull
    @Override
    public String getSection() {
        return "prefs_key_section";
    }

    @NonNull
    @Override
    public String getTag() {
        return "prefs_key_tag";
    }

    @NonNull
    @Override
    public String getThumbnail() {
        return "prefs_key_thumbnail";
    }

    @NonNull
    @Override
    public String getVideo() {
        return "prefs_key_video";
    }

    @NonNull
    @Override
    public String getWallet() {
        return "KEY_LANGUAGE";
    }

    @NonNull
    @Override
    public String getWidth() {
        return "prefs_key_width";
    }

    @NonNull
    @Override
    public String getYearly() {
        return "prefs_key_yearly";
    }

    @NonNull
    @Override
    public String getZip() {
        return "prefs_key_zip";
    }
}
