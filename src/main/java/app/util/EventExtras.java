/*
 * Wraps a Bundle so an event carries typed int and boolean values; a reader gets the given default
 * when a key is absent or holds another type.
 */
package app.util;

import android.os.Bundle;

/**
 * Named values that travel with an app event (see app.events.AppEvents).
 */
public class EventExtras {
    private final Bundle values = new Bundle();

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getBoolean(key, defaultValue);
    }

    @Override
    public String toString() {
        // Uses the Bundle's own text form, which lists its keys and values.
        return values.toString();
    }
}
