package app.autopilot;

import androidx.annotation.NonNull;

/**
 * The SDK's current runtime ids and state strings, which AppEventNames hands out. Each value is
 * "" until it is set.
 */
public final class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    @NonNull
    private volatile String sessionId = "";
    @NonNull
    private volatile String userId = "";
    @NonNull
    private volatile String deviceId = "";
    @NonNull
    private volatile String status = "";
    @NonNull
    private volatile String reason = "";
    @NonNull
    private volatile String detail = "";
    @NonNull
    private volatile String path = "";
    @NonNull
    private volatile String payload = "";

    private AppRuntime() {
    }

    @NonNull
    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    @NonNull
    public String getReason() {
        return reason;
    }

    @NonNull
    public String getDetail() {
        return detail;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public String getPayload() {
        return payload;
    }

    /** The SDK state and where it came from, as reported to the app. */
    public void setState(@NonNull String status, @NonNull String reason, @NonNull String detail,
                         @NonNull String path, @NonNull String payload) {
        this.status = status;
        this.reason = reason;
        this.detail = detail;
        this.path = path;
        this.payload = payload;
    }
}
