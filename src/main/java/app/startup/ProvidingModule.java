/*
 * The Module counterpart of the forwarding provider: lookups go to the stored provider or return
 * null. setupWith stores the provider, then attaches the tag and resolves, so create sees both.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ProvidingModule extends Module implements DependencyProvider {
    private DependencyProvider provider;

    @Override
    @Nullable
    public final <T extends Dependency> T getDependency(@NonNull Class<T> clazz) {
        if (provider != null) {
            return provider.getDependency(clazz);
        }
        return null;
    }

    @Override
    @Nullable
    public final <T extends Repository> T getRepository(@NonNull Class<T> clazz) {
        if (provider != null) {
            return provider.getRepository(clazz);
        }
        return null;
    }

    /**
     * The provider is set first because attachTag runs resolve, and therefore create, straight
     * away.
     */
    public final boolean setupWith(Context context, Tag tag, DependencyProvider provider) {
        this.provider = provider;
        return attachTag(context, tag);
    }
}
