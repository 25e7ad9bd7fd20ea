/*
 * Value type wrapping a string, with four shared instances; equality and hash use only the string.
 */
package app.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Kind {
    public static final Kind TYPE_A = new Kind("a");
    public static final Kind TYPE_B = new Kind("b");
    public static final Kind TYPE_C = new Kind("c");
    public static final Kind TYPE_D = new Kind("d");

    @NonNull
    private final String value;

    public Kind(@NonNull String value) {
        this.value = value;
    }

    /**
     * Compares by reference, so only the shared TYPE_B and TYPE_C instances return true; new
     * Kind("b") equals TYPE_B but returns false here.
     */
    public boolean isFinal() {
        return this == TYPE_B || this == TYPE_C;
    }

    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        if(!(other instanceof Kind)){
            return false;
        }
        return TextUtils.equals(value, ((Kind)other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
