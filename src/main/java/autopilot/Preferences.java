package autopilot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The custom audience: typed properties that the SDK checks against their definitions.
 */
public interface Preferences {

    Editor edit();

    /**
     * Buffers properties; apply() sends them to the SDK in one call.
     */
    interface Editor {

        Editor putString(@NonNull String key, @Nullable String value);

        Editor putBoolean(@NonNull String key, boolean value);

        Editor putDouble(@NonNull String key, double value);

        Editor putInt(@NonNull String key, int value);

        void apply();

        @Deprecated
        void commit();
    }
}
