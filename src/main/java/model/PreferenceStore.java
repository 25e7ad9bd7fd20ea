/*
 * An abstract option store that is read through getOption with a TypedKey, so the value comes back
 * already typed. Writes go through an Editor obtained from edit(): putOption returns the Editor so
 * calls can be chained, and apply is called at the end.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.BaseDependency;

public abstract class PreferenceStore extends BaseDependency {
    @NonNull
    public abstract Editor edit();

    /**
     * The result may be null, for example when the key holds no value.
     */
    @Nullable
    public abstract <T> T getOption(@NonNull String str, @NonNull TypedKey<T> typedKey);

    public static abstract class Editor {
        public abstract void apply();

        @NonNull
        public abstract <T> Editor putOption(@NonNull String key, @Nullable T value);
    }
}
