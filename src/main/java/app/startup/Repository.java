/*
 * An abstract keyed store for Keyed items. init saves the context and runs the onInit hook.
 * Subclasses supply lookup by key, listing, insert, update, delete and clear, each mutation
 * returning a boolean result.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class Repository<K, D extends Keyed<K>> {
    private Context context;

    protected Context getContext() {
        return context;
    }

    /**
     * Because init is final, subclasses customise setup only through onInit.
     */
    public final boolean init(@NonNull Context context) {
        this.context = context;
        return onInit();
    }

    public boolean onInit() {
        return true;
    }

    @NonNull
    public abstract List<D> findAllByKeys(@NonNull List<K> keys);

    @NonNull
    public abstract List<D> findAll();

    @Nullable
    public abstract D findByKey(@NonNull K key);

    public abstract boolean insertAll(@NonNull List<D> data);

    public abstract boolean updateAll(@NonNull List<D> data);

    public abstract boolean deleteByKeys(@NonNull List<K> keys);

    public abstract boolean clear();
}
