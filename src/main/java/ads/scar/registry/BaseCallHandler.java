/*
 * Abstract base for call handlers: it keeps a non-null Context for subclasses and declares handle,
 * which turns an input Bundle into a result Bundle.
 */
package ads.scar.registry;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class BaseCallHandler {
    @NonNull
    private final Context context;

    public BaseCallHandler(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }

    public abstract Bundle handle(Bundle data);
}
