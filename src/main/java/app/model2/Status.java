/*
 * Value type wrapping a string, with shared instances TYPE_A and ERROR; equality and hash use only
 * the string, which Verdict.isSuccess relies on when comparing a verdict's status with TYPE_A.
 */
package app.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Status {
    public static final Status TYPE_A = new Status("a");
    public static final Status ERROR = new Status("error");

    @NonNull
    private final String value;

    public Status(@NonNull String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        if(!(other instanceof Status)){
            return false;
        }
        return TextUtils.equals(value, ((Status)other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
