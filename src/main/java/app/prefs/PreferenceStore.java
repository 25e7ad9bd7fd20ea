package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Use to get and save small data in preferences. */
public abstract class PreferenceStore {
    /**
     * Open named preferences. If the preferences
     * don't exist, it will be created.
     * @param context the application context
     * @param name name of the preferences
     * @return the opened preferences
     */
    @NonNull
    public static PreferenceStore open(@Nullable Context context, @NonNull String name) {
        // Each call builds a new store over the named file, so two calls with one name give
        // separate objects sharing the same data. A null context falls back to the application
        // context.
        return PreferenceStoreImpl.openNamed(context, name);
    }

    /**
     * Get default shared preferences, named after the package
     * with a "_preferences" suffix.
     * <strong>The instance is shared, not created on each call.</strong>
     * @param context the application context
     * @return the default preferences
     */
    public static PreferenceStore getDefault(@Nullable Context context) {
        // Only the context from the first call is used. Later calls return the same instance and
        // ignore their context argument.
        return PreferenceStoreImpl.getDefault(context);
    }

    /** Get a string from the preferences. */
    public abstract String getString(@NonNull String key, String defaultValue);
    /** Put a string into the preferences. */
    public abstract void putString(@NonNull String key, @Nullable String value);

    /** Get a long from the preferences. */
    public abstract long getLong(@NonNull String key, long defaultValue);

    /**
     * Put a long into the preferences.
     */
    public abstract void putLong(@NonNull String key, long value);
    /** Get a int from the preferences. */
    public abstract int getInt(@NonNull String key, int defaultValue);

    /** Put a int into the preferences. */
    public abstract void putInt(@NonNull String key, int value);

    /** Get a boolean from the preferences. */
    public abstract boolean getBoolean(@NonNull String key, boolean defalutValue);

    /** Put a boolean into the preferences. */
    public abstract void putBoolean(@NonNull String key, boolean value);

    /** Get a float from the preferences. */
    public abstract float getFloat(@NonNull String key, float defalutValue);

    /** Put a float into the preferences. */
    public abstract void putFloat(@NonNull String key, float value);

    /** Check the key is exists in the preferences. */
    public abstract boolean contains(@NonNull String key);

    /** Clear all data. */
    public abstract void clear();

    /** Register registerOnSharedPreferenceChangeListener. */
    public abstract void registerListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener);
}
