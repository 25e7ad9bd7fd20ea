/*
 * Outcome value pairing a Status with a name, with three shared instances; success comes from the
 * status, while equality comes from the name.
 */
package app.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class Verdict {
    public static final Verdict SUCCESS = new Verdict(Status.TYPE_A, "a");
    public static final Verdict WARNING = new Verdict(Status.TYPE_A, "b");
    public static final Verdict ERROR_OUTCOME = new Verdict(Status.ERROR, "error");

    @NonNull
    private final Status type;
    @NonNull
    private final String name;

    public Verdict(@NonNull Status type, @NonNull String name) {
        this.name = name;
        this.type = type;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Status getType() {
        return type;
    }

    /**
     * Depends only on the type: SUCCESS and WARNING use Status.TYPE_A and report success,
     * ERROR_OUTCOME uses Status.ERROR and does not.
     */
    public boolean isSuccess() {
        return getType().equals(Status.TYPE_A);
    }

    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        if(!(other instanceof Verdict)){
            return false;
        }
        // Only the name is compared, so new Verdict(Status.ERROR, "a") equals SUCCESS even though
        // its isSuccess is false; hashCode uses the same name to stay consistent.
        return TextUtils.equals(name, ((Verdict)other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
