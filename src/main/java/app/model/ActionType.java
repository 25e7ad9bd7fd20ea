/*
 * A string-valued tag whose named constants are either letter instances or aliases that reuse
 * them, so COUNT_LIMIT and TYPE_A are one object. Equality compares only the strings, so an
 * ActionType built with the same string as a constant equals it under equals but not under ==.
 */
package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ActionType {
    public static final ActionType TYPE_A = new ActionType("a");
    public static final ActionType TYPE_C = new ActionType("c");
    public static final ActionType TYPE_D = new ActionType("d");
    public static final ActionType TYPE_E = new ActionType("e");
    public static final ActionType TYPE_F = new ActionType("f");
    public static final ActionType TYPE_G = new ActionType("g");
    /**
     * ERROR is a separate instance whose value matches no letter constant.
     */
    public static final ActionType ERROR = new ActionType("error");

    // The upload reasons, by the request_reason each is sent as (ConfigJson.lifecycleEventName).
    public static final ActionType COUNT_LIMIT = TYPE_A;
    public static final ActionType BACKGROUND = TYPE_D;
    public static final ActionType LAUNCH = TYPE_E;
    public static final ActionType TRIGGER_EVENT = TYPE_G;
    // Upload reasons with no lifecycle name: the interval tick and the return to foreground.
    public static final ActionType INTERVAL = new ActionType("interval");
    public static final ActionType FOREGROUND = new ActionType("foreground");
    @NonNull
    private final String value;

    public ActionType(@NonNull String value) {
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
        // The string is the only thing compared, and hashCode hashes that same string, so equal
        // tags always hash alike.
        return o instanceof ActionType
                && TextUtils.equals(value, ((ActionType) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
