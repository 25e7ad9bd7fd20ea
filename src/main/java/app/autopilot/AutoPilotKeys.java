package app.autopilot;

import androidx.annotation.NonNull;

/**
 * Preference keys that AutoPilotPrefs treats specially.
 */
final class AutoPilotKeys {
    private static final AutoPilotKeys INSTANCE = new AutoPilotKeys();

    private AutoPilotKeys() {
    }

    @NonNull
    static AutoPilotKeys getInstance() {
        return INSTANCE;
    }

    /** The key of the device id, which is mirrored to StringStore. */
    @NonNull
    String getDeviceIdKey() {
        return "KEY_DEVICE_ID";
    }
}
