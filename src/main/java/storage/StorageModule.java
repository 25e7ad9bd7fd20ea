package storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.startup.ProvidingDependency;

/**
 * The default (bundled) case of each topic (storage.StorageModuleImpl).
 */
public abstract class StorageModule extends ProvidingDependency {

    /** The topic's default case, or null when the bundled config has none. */
    @Nullable
    public abstract ActionEvent getDefaultConfig(@NonNull String topicId);
}
