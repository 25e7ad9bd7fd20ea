package q4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.remote.model.ContentBlockList;

/**
 * The SDK identity part of a config update (json_id, autopilot_id, app_key) together with the
 * custom audience property definitions.
 */
public final class SdkIdentity {
    @Nullable
    private final ContentBlockList propertyMetas;
    @NonNull
    private final String jsonId;
    private final int autopilotId;
    @NonNull
    private final String appKey;

    public SdkIdentity(@Nullable ContentBlockList propertyMetas, @NonNull String jsonId, int autopilotId,
                       @NonNull String appKey) {
        this.propertyMetas = propertyMetas;
        this.jsonId = jsonId;
        this.autopilotId = autopilotId;
        this.appKey = appKey;
    }

    /** The custom audience property definitions. */
    @Nullable
    public ContentBlockList getPropertyMetas() {
        return propertyMetas;
    }

    /** The autopilot id. */
    public int getAutopilotId() {
        return autopilotId;
    }

    /** The json id. */
    @NonNull
    public String getJsonId() {
        return jsonId;
    }

    /** The app key. */
    @NonNull
    public String getAppKey() {
        return appKey;
    }
}
