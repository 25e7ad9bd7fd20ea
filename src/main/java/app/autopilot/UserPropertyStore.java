/*
 * Stores typed values in two SharedPreferences files, whose names gain the tag value as a suffix
 * when it is non-empty. Every read checks the main file first and falls back to the user property
 * file only when the main file lacks the key. The editor from openEditor writes only to the main
 * file. Integers, longs and booleans are stored natively, doubles as strings, and the Catalog,
 * ValueProvider, EventData and ConfigSnapshot types as JSON built and parsed by ConfigJson.
 * getValue picks the reader from the TypedKey's class.
 */
package app.autopilot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.json.ConfigJson;
import app.config2.ConfigSnapshot;
import app.config2.ValueProvider;
import app.model.EventData;
import app.remote.model.Catalog;
import model.TypedKey;
import prefs.PreferenceStore;

/**
 * ユーザープロパティストアの実装
 */
public class UserPropertyStore extends PreferenceStore {
    // SharedPreferences
    private volatile SharedPreferences mainPrefs;
    /**
     * Created lazily by getUserPrefs; volatile so the double-checked lock publishes the reference
     * to other threads.
     */
    private volatile SharedPreferences userPropertyPrefs;

    /**
     * prefsから文字列指定キーの値を取得する。
     *
     * @param key キー
     * @return 値
     */
    private @Nullable String getRawString(String key) {
        // Main preferences win when a key exists in both files.
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getString(key, null);
        } else {
            return getUserString(key);
        }
    }

    /**
     * ValueProvider値
     *
     * @see TypedKey
     */
    private @Nullable ValueProvider getStructValue(@NonNull String key) {
        String json = getRawString(key);
        // A missing or empty string yields null without calling the JSON parser.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return ConfigJson.parseParamMap(json);
        }
    }

    private @Nullable Boolean getBooleanFromUserPrefs(String key) {
        SharedPreferences prefs = getUserPrefs();
        // The contains check is what lets the fallback helpers return null for an absent key
        // instead of false or 0, so callers can tell "unset" from a stored default.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return null;
    }

    private @Nullable Double getDoubleFromUserPrefs(String key) {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key)) {
            String value = prefs.getString(key, null);
            // Doubles are kept as strings, so a stored "2.5" parses to 2.5. Double.parseDouble
            // throws NumberFormatException on a non-numeric string.
            return value == null ? null : Double.parseDouble(value);
        }
        return null;
    }

    private @Nullable Integer getIntFromUserPrefs(String key) {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return null;
    }

    private @Nullable Long getLongFromUserPrefs(String key) {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0);
        }
        return null;
    }

    /**
     * ユーザープロパティ用のpreferenceを取得します。
     *
     * @return preferenceのインスタンス
     */
    private @NonNull SharedPreferences getUserPrefs() {
        // Double-checked locking: the unsynchronized check avoids taking the lock once the file is
        // open, and the second check stops two threads from both creating it.
        if (userPropertyPrefs == null) {
            synchronized (this) {
                if (userPropertyPrefs == null) {
                    // suffixはあるか?
                    String suffix = getTag().getValue();
                    final String prefsName;
                    // With a tag value of "x" the file becomes "PREFS_AUTO_PILOT_USER_PROPERTY_x";
                    // with an empty value it has no suffix.
                    if (!suffix.equals("")) {
                        // suffixつき
                        prefsName = "PREFS_AUTO_PILOT_USER_PROPERTY_" + suffix;
                    } else {
                        // suffixなし
                        prefsName = "PREFS_AUTO_PILOT_USER_PROPERTY";
                    }
                    // Preferenceオブジェクトの生成
                    userPropertyPrefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
        }
        return userPropertyPrefs;
    }

    private @Nullable String getUserString(String key) {
        // Reads only the user file; the main-file lookup belongs to getRawString.
        return getUserPrefs().getString(key, null);
    }

    /**
     * boolean値
     *
     * @see TypedKey
     */
    private @Nullable Boolean getBoolean(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            // With a main-file hit the false default never applies, because contains has already
            // confirmed the key exists.
            return prefs.getBoolean(key, false);
        } else {
            return getBooleanFromUserPrefs(key);
        }
    }

    /**
     * ConfigSnapshot値
     *
     * @see TypedKey
     */
    private @Nullable ConfigSnapshot getLocaleValue(String key) {
        String json = getRawString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return ConfigJson.parseUserProperties(json);
        }
    }

    /**
     * double値
     *
     * @see TypedKey
     */
    private @Nullable Double getDouble(String key) {
        // Same main-then-user order as the other getters, with the double stored as a string in
        // both files.
        if (getMainPrefs().contains(key)) {
            String value = getMainPrefs().getString(key, null);
            return value != null ? Double.parseDouble(value) : null;
        } else {
            return getDoubleFromUserPrefs(key);
        }
    }

    private @Nullable EventData getTypedValue(@NonNull String key) {
        String json = getRawString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // The tag value is passed so the parsed event is tied to this store's suffix.
            return ConfigJson.parseTrackEvent(null, json, getTag().getValue());
        }
    }

    /**
     * integer値
     *
     * @see TypedKey
     */
    private @Nullable Integer getInt(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            // The 0 default is never returned here, because contains has already confirmed the
            // key.
            return prefs.getInt(key, 0);
        } else {
            return getIntFromUserPrefs(key);
        }
    }

    /**
     * long値
     *
     * @see TypedKey
     */
    private @Nullable Long getLong(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0);
        } else {
            return getLongFromUserPrefs(key);
        }
    }

    /**
     * Catalog値
     *
     * @see TypedKey
     */
    private @Nullable Catalog getRuleValue(String key) {
        // Like the other JSON-backed getters, this reads through getRawString, so the JSON may
        // come from either file.
        String json = getRawString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return ConfigJson.parseEventConfig(json);
        }
    }

    /**
     * preferenceを取得します。
     *
     * @return preferenceのインスタンス
     */
    private @NonNull SharedPreferences getMainPrefs() {
        // Same lazy double-checked setup as getUserPrefs. With an empty suffix the name equals the
        // file LocalConfigService writes its URLs and delay to.
        if (mainPrefs == null) {
            synchronized (this) {
                if (mainPrefs == null) {
                    // suffixはあるか?
                    String suffix = getTag().getValue();
                    final String prefsName;
                    if (!suffix.equals("")) {
                        // suffixつき
                        prefsName = "PREFS_AUTO_PILOT_" + suffix;
                    } else {
                        // suffixなし
                        prefsName = "PREFS_AUTO_PILOT";
                    }
                    // Preferenceオブジェクトの生成
                    mainPrefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
        }
        return mainPrefs;
    }

    /**
     * There is nothing to close; the preference files stay cached by the platform.
     */
    @Override
    public void shutdown() {
        // NOP
    }

    /**
     * ユーザープロパティストアの編集実装
     */
    static final class UserPropertyEditor extends PreferenceEditor {
        // エディタ
        private final SharedPreferences.Editor editor;

        /**
         * prefs値の更新インスタンスを生成する。
         *
         * @param sharedPreferences SharedPreferences
         */
        UserPropertyEditor(@NonNull SharedPreferences sharedPreferences) {
            // One Editor is held per instance, so changes collect until apply() is called.
            editor = sharedPreferences.edit();
        }

        /**
         * ConfigSnapshotを追加します
         *
         * @param key   キー
         * @param value 値
         */
        private void putLocale(@NonNull String key, @NonNull ConfigSnapshot value) {
            // JSONに変換する。
            editor.putString(key, ConfigJson.userPropertiesToJson(value));
        }

        /**
         * EventDataを追加します
         *
         * @param key   キー
         * @param value 値
         */
        private void putTypedValue(@NonNull String key, @NonNull EventData value) {
            // JSONに変換する。
            editor.putString(key, ConfigJson.trackEventToJson(value));
        }

        /**
         * Catalogを追加します
         *
         * @param key   キー
         * @param value 値
         */
        private void putRule(String key, Catalog value) {
            // JSONに変換する。
            editor.putString(key, ConfigJson.eventConfigToJson(value));
        }

        /**
         * ValueProviderを追加します
         *
         * @param key   キー
         * @param value 値
         */
        private void putAudience(@NonNull String key, @NonNull ValueProvider value) {
            // JSONに変換する。
            editor.putString(key, ConfigJson.paramMapToJson(value));
        }

        /**
         * prefsに値を反映します。
         */
        @Override
        public void apply() {
            // Writes asynchronously; values read straight afterwards come from the in-memory
            // preferences.
            editor.apply();
        }

        /**
         * prefsに値を更新します。
         *
         * @param key   キー
         * @param value 値
         * @return this
         * @see TypedKey
         */
        @Override
        @NonNull
        public <T> PreferenceEditor putValue(@NonNull String key, @Nullable T value) {
            // A null value removes the key. Types not listed below match no branch and are not
            // stored.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                // A Double is stored as its toString form, for example 1.5 becomes "1.5", which
                // getDouble parses back.
                editor.putString(key, value.toString());
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Catalog) {
                putRule(key, (Catalog) value);
            } else if (value instanceof ValueProvider) {
                putAudience(key, (ValueProvider) value);
            } else if (value instanceof EventData) {
                putTypedValue(key, (EventData) value);
            } else if (value instanceof ConfigSnapshot) {
                putLocale(key, (ConfigSnapshot) value);
            }
            // Returns the same editor, so calls can be chained before apply().
            return this;
        }
    }

    @Override
    public @NonNull PreferenceEditor openEditor() {
        // Writes target only the main file. Because reads check the main file first, a value
        // written here hides any value under the same key in the user file.
        return new UserPropertyEditor(getMainPrefs());
    }

    /**
     * キーの型にあわせて、prefsから値を取得する。
     *
     * @see TypedKey
     */
    @SuppressWarnings("unchecked")
    @Override
    public @Nullable <T> T getValue(@NonNull String key, @NonNull TypedKey<T> typedKey) {
        // The TypedKey's class selects the reader. A type not covered by these branches returns
        // null.
        if (Integer.class.equals(typedKey.getType())) {
            return (T) getInt(key);
        } else if (Long.class.equals(typedKey.getType())) {
            return (T) getLong(key);
        } else if (Boolean.class.equals(typedKey.getType())) {
            return (T) getBoolean(key);
        } else if (Double.class.equals(typedKey.getType())) {
            return (T) getDouble(key);
        } else if (String.class.equals(typedKey.getType())) {
            // Strings go through getRawString, so they also use the main-then-user fallback.
            return (T) getRawString(key);
        } else if (Catalog.class.equals(typedKey.getType())) {
            return (T) getRuleValue(key);
        } else if (ValueProvider.class.equals(typedKey.getType())) {
            return (T) getStructValue(key);
        } else if (EventData.class.equals(typedKey.getType())) {
            return (T) getTypedValue(key);
        } else if (ConfigSnapshot.class.equals(typedKey.getType())) {
            return (T) getLocaleValue(key);
        }
        return null;
    }
}
