/*
 * initialize stores the context, then runs onInitialize and returns its result. The default hook
 * returns true.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Initializer {

    private Context context;

    public final boolean initialize(@NonNull Context context) {
        this.context = context;
        return onInitialize();
    }

    public boolean onInitialize() {
        return true;
    }
}
