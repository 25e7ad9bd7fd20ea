/*
 * Wraps Android SharedPreferences behind the PreferenceStore API. getDefault lazily builds one
 * shared instance over the file named after the package plus the suffix _preferences, while
 * openNamed builds a new wrapper over the named file on every call. Both constructors fall back to
 * the framework application context when given null. Reads go straight to the preferences, and
 * each write opens its own editor and calls apply, so every put is a separate asynchronous commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvinia.app.framework.FrameworkApplication;

/**
 * Use to get and save small data in preferences.
 */
public class PreferenceStoreImpl extends PreferenceStore {
    /**
     * Volatile so that the double-checked lock in getDefault hands other threads a fully built
     * instance.
     */
    private static volatile PreferenceStoreImpl instance;
    private SharedPreferences prefs;

    private PreferenceStoreImpl(@Nullable Context context) {
        if (context == null) {
            context = FrameworkApplication.getAppContext();
        }
        // For example, for package com.example.app the file is named com.example.app_preferences.
        this.prefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getDefault(@Nullable Context context) {
        // The context is only used on the first call; later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            synchronized (PreferenceStoreImpl.class) {
                if (instance == null) instance = new PreferenceStoreImpl(context);
            }
        }
        return instance;
    }

    public static PreferenceStoreImpl openNamed(@Nullable Context context, @NonNull String name) {
        return new PreferenceStoreImpl(context, name);
    }

    private PreferenceStoreImpl(@Nullable Context context, @NonNull String name) {
        if (context == null) {
            context = FrameworkApplication.getAppContext();
        }
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void clear() {
        // Removes every key in this one preferences file; other named files are untouched.
        prefs.edit().clear().apply();
    }

    @Override
    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defalutValue) {
        return prefs.getBoolean(key, defalutValue);
    }

    @Override
    public float getFloat(@NonNull String key, float defalutValue) {
        return prefs.getFloat(key, defalutValue);
    }

    @Override
    public int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public long getLong(@NonNull String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public String getString(@NonNull String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putFloat(@NonNull String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    @Override
    public void putInt(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(@NonNull String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void putString(@NonNull String key, @Nullable String value) {
        // Putting a null string through a SharedPreferences editor removes the key.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void registerListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
}
