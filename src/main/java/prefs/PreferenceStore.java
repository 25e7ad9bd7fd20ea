/*
 * Abstract Module for typed key-value preferences. Reads go through getValue, where the TypedKey
 * fixes the result type. Writes go through putValue on the PreferenceEditor from openEditor and
 * end with apply.
 */
package prefs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Module;

import model.TypedKey;

public abstract class PreferenceStore extends Module {

    @NonNull
    public abstract PreferenceEditor openEditor();

    @Nullable
    public abstract <T> T getValue(@NonNull String key, @NonNull TypedKey<T> typedKey);

    public abstract static class PreferenceEditor {

        @NonNull
        public abstract <T> PreferenceEditor putValue(@NonNull String key, @Nullable T value);

        public abstract void apply();
    }
}
