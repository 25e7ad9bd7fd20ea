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
     * Key lookup; the key must not be null.
     */
    public abstract boolean containsKey(@NonNull String str);

    @NonNull
    public abstract String getName();

    @NonNull
    public abstract String getValue();

    @NonNull
    public abstract String getType();

    @NonNull
    public abstract String getLabel();

    @NonNull
    public abstract String getSource();

    @NonNull
    public abstract String getTarget();

    @NonNull
    public abstract String getOwner();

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
