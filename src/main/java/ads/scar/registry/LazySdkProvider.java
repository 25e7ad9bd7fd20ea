package ads.scar.registry;

import android.content.Context;

/**
 * A provider which creates its BaseCallHandler instance on first use and reuses it.
 */
public abstract class LazySdkProvider<T extends BaseCallHandler> implements SdkProvider<T> {
    /**
     * volatile makes a thread that sees a non-null value also see the fully built handler.
     */
    private volatile T instance;

    @Override
    public final T get(Context context) {
        if (instance != null) return instance;
        // The second check stops two racing first calls from each creating a handler.
        synchronized (this) {
            if (instance != null) return instance;
            instance = create(context);
        }
        return instance;
    }

    public abstract T create(Context context);
}
