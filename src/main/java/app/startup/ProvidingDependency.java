/*
 * A dependency that forwards getDependency and getRepository to the provider it is given,
 * returning null while none is set. attachProvider sets the provider before resolving, so create
 * can already look things up through it.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ProvidingDependency extends BaseDependency implements DependencyProvider {

    private DependencyProvider provider;

    @Nullable
    @Override
    public final <T extends Dependency> T getDependency(@NonNull Class<T> clazz) {
        if (provider != null) {
            return provider.getDependency(clazz);
        }
        return null;
    }

    @Nullable
    @Override
    public final <T extends Repository> T getRepository(@NonNull Class<T> clazz) {
        if (provider != null) {
            return provider.getRepository(clazz);
        }
        return null;
    }

    /**
     * A repeated call still stores the new provider, but resolve then returns the saved outcome
     * without running create again.
     */
    public final boolean attachProvider(Context context, DependencyProvider provider) {
        this.provider = provider;
        return resolve(context);
    }
}
