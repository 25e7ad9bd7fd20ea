/*
 * Statuses compare and hash by their string value alone, so a status built with new
 * ConfigStatus("error") equals STATE_ERROR and finds the same entry in hash-based collections.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * A configuration status identified by its string value.
 */
public class ConfigStatus {
    public static final ConfigStatus STATE_A = new ConfigStatus("a");

    public static final ConfigStatus STATE_B = new ConfigStatus("b");

    public static final ConfigStatus STATE_C = new ConfigStatus("c");

    public static final ConfigStatus STATE_ERROR = new ConfigStatus("error");

    @NonNull
    private final String value;

    public ConfigStatus(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // The class is not final, so a subclass instance holding the same string also compares
        // equal here.
        if (!(obj instanceof ConfigStatus)) return false;
        return TextUtils.equals(this.value, ((ConfigStatus)obj).value);
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, which keeps equal statuses in the same hash bucket.
        return this.value.hashCode();
    }
}
