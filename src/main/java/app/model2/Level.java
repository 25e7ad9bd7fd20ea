/*
 * Value type wrapping a string, with four shared instances including ERROR; two Levels are equal
 * when their strings match, so new Level("error") equals ERROR and has the same hash.
 */
package app.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Level {
    public static final Level TYPE_A = new Level("a");
    public static final Level TYPE_B = new Level("b");

    public static final Level TYPE_C = new Level("c");
    public static final Level ERROR = new Level("error");

    @NonNull
    private final String value;

    public Level(@NonNull String value) {
        this.value = value;
    }
    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        if(!(other instanceof Level)){
            return false;
        }
        return TextUtils.equals(value, ((Level)other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
