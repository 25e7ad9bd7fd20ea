/*
 * Wraps a string label and provides shared instances for "a", "b" and "error". Equality and hash
 * come from the label alone, so new Variant("a") equals VARIANT_A.
 */
package app.result;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Variant {
    public static final Variant VARIANT_A = new Variant("a");
    public static final Variant VARIANT_B = new Variant("b");
    public static final Variant VARIANT_ERROR = new Variant("error");

    @NonNull
    private final String value;
    public Variant(@NonNull String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            return obj instanceof Variant && TextUtils.equals(value, ((Variant) obj).value);
        }
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
