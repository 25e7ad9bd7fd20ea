/*
 * An abstract dependency that supplies a set of named string values, each through its own getter
 * marked as never returning null. There are no setters and no fields, so where the strings come
 * from, and whether the non-null promise holds, is left entirely to a subclass. Callers only read
 * through these getters.
 */
package model;

import androidx.annotation.NonNull;

import app.startup.BaseDependency;

public abstract class AccountProfile extends BaseDependency {
    @NonNull
    public abstract String getAccessToken();

    @NonNull
    public abstract String getBody();

    @NonNull
    public abstract String getCategory();

    @NonNull
    public abstract String getChannel();

    @NonNull
    public abstract String getColor();

    @NonNull
    public abstract String getContent();

    @NonNull
    public abstract String getDescription();

    @NonNull
    public abstract String getEmail();

    @NonNull
    public abstract String getFormat();

    @NonNull
    public abstract String getGroup();

    @NonNull
    public abstract String getHeader();

    @NonNull
    public abstract String getIcon();

    @NonNull
    public abstract String getImage();

    @NonNull
    public abstract String getJson();

    @NonNull
    public abstract String getKind();

    @NonNull
    public abstract String getLocale();

    @NonNull
    public abstract String getMessage();

    @NonNull
    public abstract String getNote();

    @NonNull
    public abstract String getOrigin();

    @NonNull
    public abstract String getPhone();

    @NonNull
    public abstract String getQuery();

    @NonNull
    public abstract String getRegion();

    @NonNull
    public abstract String getScope();

    @NonNull
    public abstract String getTitle();

    @NonNull
    public abstract String getUrl();

    @NonNull
    public abstract String getVersion();

    @NonNull
    public abstract String getWebsite();

    @NonNull
    public abstract String getXml();

    @NonNull
    public abstract String getYear();
}
