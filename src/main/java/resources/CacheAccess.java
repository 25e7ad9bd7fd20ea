package resources;

import androidx.annotation.Nullable;

import app.model.GroupEvent;

import app.startup.ProvidingDependency;

/**
 * Dependency giving nullable GroupEvent lookup by id.
 */
public abstract class CacheAccess extends ProvidingDependency {

    @Nullable
    public abstract GroupEvent getEntry(@Nullable String showId);
}
