package q4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.remote.model.ContentBlockList;

/**
 * The SDK identity part of a config update (json_id, autopilot_id, app_key) together with the
 * custom audience property definitions.
 */
public final class ApiError {
    @Nullable
    private final ContentBlockList response;
    @NonNull
    private final String message;
    private final int code;
    @NonNull
    private final String detail;

    public ApiError(@Nullable ContentBlockList response, @NonNull String jsonId, int autopilotId,
                    @NonNull String appKey) {
        this.response = response;
        this.message = jsonId;
        this.code = autopilotId;
        this.detail = appKey;
    }

    /** The custom audience property definitions. */
    @Nullable
    public ContentBlockList getResponse() {
        return response;
    }

    /** The autopilot id. */
    public int getCode() {
        return code;
    }

    /** The json id. */
    @NonNull
    public String getMessage() {
        return message;
    }

    /** The app key. */
    @NonNull
    public String getDetail() {
        return detail;
    }
}
