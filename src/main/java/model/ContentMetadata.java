/*
 * An abstract dependency that supplies many named string values, each through its own getter
 * marked as never returning null. It declares no fields, setters or logic, so every value and its
 * non-null promise come from a subclass. Callers can only read, one getter per value.
 */
package model;

import androidx.annotation.NonNull;

import app.startup.BaseDependency;

public abstract class ContentMetadata extends BaseDependency {
    @NonNull
    public abstract String getAddress();

    @NonNull
    public abstract String getBrand();

    @NonNull
    public abstract String getCity();

    @NonNull
    public abstract String getCountry();

    @NonNull
    public abstract String getDate();

    @NonNull
    public abstract String getDevice();

    @NonNull
    public abstract String getEvent();

    @NonNull
    public abstract String getFile();

    @NonNull
    public abstract String getGender();

    @NonNull
    public abstract String getHost();

    @NonNull
    public abstract String getIdentifier();

    @NonNull
    public abstract String getLanguage();

    @NonNull
    public abstract String getModel();

    @NonNull
    public abstract String getNetwork();

    @NonNull
    public abstract String getOs();

    @NonNull
    public abstract String getPlatform();

    @NonNull
    public abstract String getQuality();

    @NonNull
    public abstract String getRange();

    @NonNull
    public abstract String getSize();

    @NonNull
    public abstract String getTimezone();

    @NonNull
    public abstract String getUnit();

    @NonNull
    public abstract String getVendor();

    @NonNull
    public abstract String getWeight();

    @NonNull
    public abstract String getExtra();

    @NonNull
    public abstract String getYield();

    @NonNull
    public abstract String getZone();

    @NonNull
    public abstract String getSubtitle();

    @NonNull
    public abstract String getSummary();

    @NonNull
    public abstract String getSuffix();

    @NonNull
    public abstract String getNickname();

    @NonNull
    public abstract String getPrefix();

    @NonNull
    public abstract String getKeyword();

    @NonNull
    public abstract String getRating();

    @NonNull
    public abstract String getSection();

    @NonNull
    public abstract String getTag();

    @NonNull
    public abstract String getThumbnail();

    @NonNull
    public abstract String getVideo();

    @NonNull
    public abstract String getWallet();

    @NonNull
    public abstract String getWidth();

    @NonNull
    public abstract String getYearly();

    @NonNull
    public abstract String getZip();
}
