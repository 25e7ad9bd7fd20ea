/*
 * Holds one process-wide instance whose id and state getters return fixed empty strings. The
 * exception is userId, which setUserId can replace at any time.
 */
package app.autopilot;

import androidx.annotation.NonNull;

/**
 * The SDK's current runtime ids and state strings, which AppEventNames hands out. Only the
 * user id is ever set (MainThread.setUserId); the others stay "".
 */
public final class AppRuntime {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppRuntime INSTANCE = new AppRuntime();

    @NonNull
    private final String sessionId = "";
    /**
     * volatile so that a new id set on one thread is seen by readers on other threads without
     * synchronization.
     */
    @NonNull
    private volatile String userId = "";
    @NonNull
    private final String deviceId = "";
    @NonNull
    private final String status = "";
    @NonNull
    private final String reason = "";
    @NonNull
    private final String detail = "";
    @NonNull
    private final String path = "";
    @NonNull
    private final String payload = "";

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

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Only the annotation guards against null. Nothing checks the argument at run time.
     */
    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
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
}
