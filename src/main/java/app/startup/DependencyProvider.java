/*
 * Looks up dependencies and repositories by class. Either lookup may return null when nothing
 * matches.
 */
package app.startup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DependencyProvider {

    @Nullable
    <T extends Dependency> T getDependency(@NonNull Class<T> clazz);

    @Nullable
    <T extends Repository> T getRepository(@NonNull Class<T> clazz);
}
