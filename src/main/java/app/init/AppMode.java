/*
 * A fixed set of mode values, each wrapping a one-letter code. fromValue maps a code back to its
 * constant and falls back to DEFAULT for anything unknown, including DEFAULT's own "a". Equality
 * and hashing use only the code.
 */
package app.init;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 模式类型
 */
public class AppMode {
    public static final AppMode DEFAULT = new AppMode("a");
    public static final AppMode OPTION_C = new AppMode("b");
    public static final AppMode OPTION_D = new AppMode("c");
    public static final AppMode OPTION_E = new AppMode("d");
    public static final AppMode OPTION_F = new AppMode("e");

    @NonNull
    private final String value;

    private AppMode(@NonNull String value) {
        this.value = value;
    }

    /**
     * Example: "c" gives OPTION_D, while "a" or "z" gives DEFAULT; a null value throws
     * NullPointerException from the string switch.
     */
    public static AppMode fromValue(@NonNull String value) {
        switch (value) {
            case "b":
                return OPTION_C;
            case "c":
                return OPTION_D;
            case "d":
                return OPTION_E;
            case "e":
                return OPTION_F;
            default:
                return DEFAULT;
        }
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        return (obj instanceof AppMode) && (TextUtils.equals(value, ((AppMode) obj).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
