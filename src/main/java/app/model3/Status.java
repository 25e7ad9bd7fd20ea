/*
 * Represents a status as a string value. Two instances are equal whenever their values match, so a
 * status built with the constructor equals the constant holding the same string.
 */
package app.model3;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Status {
    public static final Status Ok = new Status("a");
    public static final Status Pending = new Status("b");
    public static final Status Error = new Status("error");

    @NonNull
    private final String value;

    public Status(@NonNull String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (obj instanceof Status) {
            return TextUtils.equals(value, ((Status) obj).value);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Derived from the same string that equals compares, so equal statuses hash alike.
        return value.hashCode();
    }
}
