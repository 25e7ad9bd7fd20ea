/*
 * A string-valued event tag whose named constants alias the letter instances, so STARTED, FORCED
 * and TYPE_B are one object. Equality compares the strings, so a separately built EventType with
 * the same string equals a constant under equals but not under ==.
 */
package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class EventType {
    public static final EventType TYPE_B = new EventType("b");
    public static final EventType TYPE_C = new EventType("c");
    public static final EventType TYPE_D = new EventType("d");
    public static final EventType TYPE_E = new EventType("e");
    public static final EventType TYPE_F = new EventType("f");
    public static final EventType TYPE_G = new EventType("g");
    public static final EventType TYPE_H = new EventType("h");
    public static final EventType TYPE_I = new EventType("i");

    // The events by name. Each is the same instance as its letter, since handlers compare with ==.
    public static final EventType STARTED = TYPE_B;
    /**
     * FORCED aliases STARTED and not a letter directly, so the two names share one instance and no
     * == check can tell them apart.
     */
    public static final EventType FORCED = STARTED;
    public static final EventType FOREGROUND = TYPE_C;
    public static final EventType RETRY = TYPE_D;
    public static final EventType ACCOUNT_SWITCHED = TYPE_E;
    public static final EventType PERIODIC = TYPE_F;
    public static final EventType USER_PROPERTIES_CHANGED = TYPE_G;
    public static final EventType SETTINGS_CHANGED = TYPE_H;
    public static final EventType MODULES_DISABLED = TYPE_I;

    /**
     * ERROR is its own instance, and its value matches no letter constant.
     */
    public static final EventType ERROR = new EventType("error");

    @NonNull
    private final String value;

    public EventType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Only the string is compared, and hashCode hashes the same string, so equal tags always
        // hash alike.
        return o instanceof EventType
                && TextUtils.equals(value, ((EventType) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
