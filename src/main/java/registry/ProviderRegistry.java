/*
 * A process-wide list of factories, each of which builds a BaseProcessor from a
 * DependencyProvider. register appends in call order and keeps duplicates, and getFactories gives
 * a read-only view that also shows later registrations.
 */
package registry;

import androidx.annotation.NonNull;

import app.startup.DependencyProvider;

import processor.BaseProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProviderRegistry {

    private static List<ProviderFactory> factories = new ArrayList<>();

    @NonNull
    public static List<ProviderFactory> getFactories() {
        return Collections.unmodifiableList(factories);
    }

    public static void register(@NonNull ProviderFactory factory) {
        factories.add(factory);
    }

    public interface ProviderFactory {
        BaseProcessor create(@NonNull DependencyProvider provider);
    }
}
