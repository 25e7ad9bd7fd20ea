package app.storage3;

import android.content.Context;

/**
 * String storage without a backing store: nothing is saved and
 * loading always yields an empty string.
 */
public class StringStore {
    /**
     * Does nothing.
     *
     * @param context Application context
     * @param value   value that is not persisted
     */
    public static void save(Context context, String value) {
    }

    /**
     * @param context Application context
     * @return always an empty string.
     */
    public static String load(Context context) {
        // Nothing passed to save is ever returned, so callers must treat the empty result as no
        // stored value.
        return "";
    }
}
