/*
 * A process-wide list of factories, each of which builds a Controller from a DependencyProvider.
 * register appends in call order and keeps duplicates, and getFactories exposes the list
 * read-only.
 */
package registry;

import androidx.annotation.NonNull;

import app.startup.DependencyProvider;

import controller.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComponentRegistry {
    private static List<ComponentFactory> factories = new ArrayList<>();

    @NonNull
    public static List<ComponentFactory> getFactories() {
        // The returned view is not a copy, so it also shows factories registered after the call.
        return Collections.unmodifiableList(factories);
    }

    public static void register(@NonNull ComponentFactory factory) {
        factories.add(factory);
    }

    public interface ComponentFactory {
        @NonNull
        Controller create(@NonNull DependencyProvider provider);
    }
}
