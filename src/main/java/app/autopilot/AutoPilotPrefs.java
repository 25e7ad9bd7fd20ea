/*
 * Stores typed options in SharedPreferences. Writes go through PrefsEditor into the main file.
 * Reads try the main file first and fall back to a user-property file when the key is missing
 * there. Types are chosen by value class on write and by TypedKey on read. Doubles become strings,
 * ConfigStatus becomes an int from 0 to 2, ContentBlockList becomes a set of JSON strings, and the
 * KEY_IMEI NamedValueSet is split into two keys. The device id is mirrored to StringStore, and
 * reads copy it back into the main file when it is missing there. Until create runs, consent comes
 * from storage rather than the silent flag.
 */
package app.autopilot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.json.ConfigJson;
import app.config.json.ManifestReader;
import app.config2.ConfigStatus;
import app.config2.NamedValueSet;
import app.remote.model.ContentBlock;
import app.remote.model.ContentBlockList;
import app.storage3.StringStore;
import model.PreferenceStore;
import model.TypedKey;

/**
 * {@link PreferenceStore} backed by SharedPreferences, reading from a dedicated preferences
 * file with a user-property preferences file as fallback.
 */
public class AutoPilotPrefs extends PreferenceStore {

    /**
     * Opened lazily; volatile so a file set inside a synchronized getter is seen fully initialised
     * by other threads.
     */
    private volatile SharedPreferences appPrefs;
    private volatile SharedPreferences cnPrefs;
    private volatile SharedPreferences userPropertyPrefs;
    /**
     * Set by create; when true, readConsentLevel ignores storage.
     */
    private boolean silentMode = false;

    /**
     * Wraps one SharedPreferences.Editor on the main file; nothing is stored until apply, which
     * writes to disk asynchronously.
     */
    static final class PrefsEditor extends PreferenceStore.Editor {
        @NonNull
        private final Context context;
        @NonNull
        private final SharedPreferences.Editor editor;

        PrefsEditor(@NonNull Context context, @NonNull SharedPreferences prefs) {
            this.context = context;
            this.editor = prefs.edit();
        }

        @Override
        @NonNull
        public <T> PreferenceStore.Editor putOption(@NonNull String key, @Nullable T value) {
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                editor.putString(key, value.toString());
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                // The device id is also written to StringStore, giving getOption a second source
                // when this file lacks it.
                if (AutoPilotKeys.getInstance().getDeviceIdKey().equals(key)) {
                    StringStore.save(context, (String) value);
                }
                editor.putString(key, (String) value);
            } else if (value instanceof ContentBlockList) {
                putStringSetValue(key, (ContentBlockList) value);
            } else if (value instanceof ConfigStatus) {
                putConsentLevel(key, (ConfigStatus) value);
            } else if (value instanceof NamedValueSet) {
                if ("KEY_IMEI".equals(key)) {
                    editor.putString("KEY_PRIMARY_IMEI",
                            ((NamedValueSet) value).getName())
                            .putStringSet("KEY_OTHERS_IMEI",
                                    ((NamedValueSet) value).getValues());
                }
            }
            return this;
        }

        private void putStringSetValue(@NonNull String key, @NonNull ContentBlockList value) {
            // An empty list returns before touching the editor, so a previously stored set is kept
            // rather than cleared.
            if (value.getBlocks().size() <= 0) return;
            Set<String> stringSet = new HashSet<>();
            for (ContentBlock block : value.getBlocks()) {
                // Each block is stored as JSON; identical encodings collapse in the set, and list
                // order is not kept.
                final String json = ConfigJson.eventFieldToJson(block);
                stringSet.add(json);
            }
            editor.putStringSet(key, stringSet);
        }

        /**
         * STATE_A, STATE_B and STATE_C map to 0, 1 and 2, mirroring readConsentLevel; any other
         * status writes nothing.
         */
        private void putConsentLevel(@NonNull String key, @NonNull ConfigStatus value) {
            if (ConfigStatus.STATE_A.equals(value)) {
                editor.putInt(key, 0);
            } else if (ConfigStatus.STATE_B.equals(value)) {
                editor.putInt(key, 1);
            } else if (ConfigStatus.STATE_C.equals(value)) {
                editor.putInt(key, 2);
            }
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }

    @Override
    public boolean create() {
        // Reads a boolean manifest metadata flag, default false; create always reports success.
        silentMode = ManifestReader.getMetaData(getContext()).getBoolean("com.briverex.alliance.silent", false);
        return true;
    }

    @NonNull
    @Override
    public PreferenceStore.Editor edit() {
        // Each call opens a fresh editor, and every write goes to the main file only.
        return new PrefsEditor(getContext(), getPrefs());
    }

    @Nullable
    @Override
    public <T> T getOption(@NonNull String key, @NonNull TypedKey<T> type) {
        // Dispatch is on the TypedKey's class, and an unlisted class returns null. The casts are
        // unchecked, so they match T only because each reader returns that branch's type.
        if (Integer.class.equals(type.getType())) {
            return (T) readInt(key);
        } else if (Long.class.equals(type.getType())) {
            return (T) readLong(key);
        } else if (Boolean.class.equals(type.getType())) {
            return (T) readBoolean(key);
        } else if (String.class.equals(type.getType())) {
            // Only the device id key falls back to StringStore, after the usual
            // main-then-user-property lookup has found nothing non-empty.
            if (AutoPilotKeys.getInstance().getDeviceIdKey().equals(key)) {
                String value = readString(key);
                // Not stored here yet: fall back to the external string store
                if (TextUtils.isEmpty(value)) {
                    value = StringStore.load(getContext());
                    // Write the found value back so later reads find it here
                    if (!TextUtils.isEmpty(value)) {
                        edit().putOption(AutoPilotKeys.getInstance().getDeviceIdKey(), value).apply();
                    }
                }
                return (T) value;
            } else {
                return (T) readString(key);
            }
        } else if (ConfigStatus.class.equals(type.getType())) {
            return (T) readConsentLevel(key);
        } else if (ContentBlockList.class.equals(type.getType())) {
            return (T) readStringSet(key);
        } else if (NamedValueSet.class.equals(type.getType())) {
            return (T) readImei(key);
        } else if (Double.class.equals(type.getType())) {
            return (T) readDouble(key);
        }
        return null;
    }

    @Nullable
    private Boolean readBoolean(@NonNull String key) {
        SharedPreferences prefs = getPrefs();
        // contains decides which file answers, so a stored false in the main file is returned
        // instead of falling through.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        } else {
            return readUserPropertyBoolean(key);
        }
    }

    /**
     * Returns null when neither file has the key, letting callers tell an unset key from false.
     */
    @Nullable
    private Boolean readUserPropertyBoolean(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return null;
    }

    @NonNull
    private SharedPreferences getUserPropertyPrefs() {
        // Double-checked locking: the outer test skips the lock after the first open, and the
        // inner test stops two threads from both opening the file. getCnPrefs and getPrefs follow
        // the same pattern.
        if (userPropertyPrefs == null) {
            synchronized (this) {
                if (userPropertyPrefs == null) {
                    userPropertyPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY", Context.MODE_PRIVATE);
                }
            }
        }
        return userPropertyPrefs;
    }

    @NonNull
    private SharedPreferences getCnPrefs() {
        if (cnPrefs == null) {
            synchronized (this) {
                if (cnPrefs == null) {
                    // This file is read only by readImei as the IMEI fallback and is never written
                    // here.
                    cnPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY_CN", Context.MODE_PRIVATE);
                }
            }
        }
        return cnPrefs;
    }

    /**
     * Reads the primary IMEI and others from the main file when it holds a primary, otherwise from
     * the CN file. A null or empty primary yields null even if other values exist, and any key
     * other than KEY_IMEI yields null.
     */
    @Nullable
    private NamedValueSet readImei(@NonNull String key) {
        if ("KEY_IMEI".equals(key)) {
            SharedPreferences prefs = getPrefs();
            String name;
            Set<String> values;
            if (prefs.contains("KEY_PRIMARY_IMEI")) {
                name = prefs.getString("KEY_PRIMARY_IMEI", null);
                values = prefs.getStringSet("KEY_OTHERS_IMEI", Collections.emptySet());
            } else {
                name = getCnPrefs().getString("KEY_PRIMARY_IMEI", null);
                values = getCnPrefs().getStringSet("KEY_OTHERS_IMEI", Collections.emptySet());
            }
            if (!TextUtils.isEmpty(name)) {
                return new NamedValueSet(name, values);
            }
            return null;
        }
        return null;
    }

    @Nullable
    private Double readDouble(@NonNull String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs.contains(key)) {
            String value = prefs.getString(key, null);
            // Parses the text written by putOption; a stored string that is not a number makes
            // Double.valueOf throw NumberFormatException.
            return value != null ? Double.valueOf(value) : null;
        } else {
            return readUserPropertyDouble(key);
        }
    }

    @Nullable
    private Double readUserPropertyDouble(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            // The user-property file holds this type as a float, so the value is widened; a stored
            // 0.1f comes back as about 0.10000000149.
            float value = prefs.getFloat(key, 0);
            return Double.valueOf(value);
        }
        return null;
    }

    @Nullable
    private Integer readInt(@NonNull String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        } else {
            return readUserPropertyInt(key);
        }
    }

    @Nullable
    private Integer readUserPropertyInt(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return null;
    }

    @Nullable
    private Long readLong(@NonNull String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0L);
        } else {
            return readUserPropertyLong(key);
        }
    }

    @Nullable
    private Long readUserPropertyLong(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0L);
        }
        return null;
    }

    @Nullable
    private ContentBlockList readStringSet(@NonNull String key) {
        // Only the main file is consulted. Entries that fail to parse are dropped, and a missing
        // or empty set, or one where nothing parses, gives null.
        final Set<String> stringSet = getPrefs().getStringSet(key, null);
        if (stringSet != null && stringSet.size() > 0) {
            List<ContentBlock> blocks = new ArrayList<>();
            for (String entry : stringSet) {
                ContentBlock block = ConfigJson.parseEventField(entry);
                if (block != null) {
                    blocks.add(block);
                }
            }
            if (blocks.size() > 0) {
                ContentBlockList value = new ContentBlockList(blocks);
                return value;
            }
        }
        return null;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        if (appPrefs == null) {
            synchronized (this) {
                if (appPrefs == null) {
                    appPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
                }
            }
        }
        return appPrefs;
    }

    @Nullable
    private String readString(@NonNull String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs.contains(key)) {
            return prefs.getString(key, null);
        } else {
            return readUserPropertyString(key);
        }
    }

    /**
     * Relies on getString's null default, so no contains check is needed.
     */
    @Nullable
    private String readUserPropertyString(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        return prefs.getString(key, null);
    }

    /**
     * Silent mode always gives STATE_C. Otherwise an unset key or 0 gives STATE_A, 1 gives
     * STATE_B, 2 gives STATE_C, and any other number gives null. Example: a user-property int of 1
     * with nothing in the main file yields STATE_B through readInt's fallback.
     */
    @Nullable
    private ConfigStatus readConsentLevel(@NonNull String key) {
        if (silentMode) {
            return ConfigStatus.STATE_C;
        }
        final Integer value = readInt(key);
        if (value == null || value == 0) {
            return ConfigStatus.STATE_A;
        } else if (value == 1) {
            return ConfigStatus.STATE_B;
        } else if (value == 2) {
            return ConfigStatus.STATE_C;
        }
        return null;
    }
}
