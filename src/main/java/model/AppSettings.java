/*
 * An abstract dependency that exposes identifiers, event names and other strings through non-null
 * getters. It adds one lookup, containsKey, and leaves all storage to a subclass.
 */
package model;

import androidx.annotation.NonNull;

import app.startup.BaseDependency;

public abstract class AppSettings extends BaseDependency {
    @NonNull
    public abstract String getSessionId();

    @NonNull
    public abstract String getUserId();

    @NonNull
    public abstract String getDeviceId();

    /**
     * This is the only member that takes input: it answers whether the given non-null key is
     * present in whatever the subclass holds.
     */
    public abstract boolean containsKey(@NonNull String str);

    @NonNull
    public abstract String getName();

    @NonNull
    public abstract String getActiveEvent();

    @NonNull
    public abstract String getRemoteConfigEvent();

    @NonNull
    public abstract String getAppCloseEvent();

    @NonNull
    public abstract String getAppOpenEvent();

    @NonNull
    public abstract String getTestEvent();

    @NonNull
    public abstract String getTestSentEvent();

    @NonNull
    public abstract String getStatus();

    @NonNull
    public abstract String getReason();

    @NonNull
    public abstract String getDetail();

    @NonNull
    public abstract String getPath();

    @NonNull
    public abstract String getPayload();
}
