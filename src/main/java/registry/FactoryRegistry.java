/*
 * A process-wide map from Verdict to a factory that builds a BaseClient from a DependencyProvider.
 * It is seeded with one entry, and later registrations add to it or replace entries.
 */
package registry;

import androidx.annotation.NonNull;

import app.model2.Verdict;
import app.startup.DependencyProvider;

import client.BaseClient;
import client.DefaultClient;

import java.util.HashMap;
import java.util.Map;

public final class FactoryRegistry {

    private static final Map<Verdict, ClientFactory> factories = new HashMap<>();

    static {
        // The entry is filled in when the class loads, so SUCCESS has a factory before any
        // registerFactory call.
        factories.put(Verdict.SUCCESS, DefaultClient::new);
    }

    public static Map<Verdict, ClientFactory> getFactories() {
        // This returns the live map itself, so callers can change it directly.
        return factories;
    }

    public static void registerFactory(Verdict errorCode, ClientFactory factory) {
        // Registering a Verdict that is already present, including SUCCESS, replaces its earlier
        // factory.
        factories.put(errorCode, factory);
    }

    public interface ClientFactory {
        BaseClient create(@NonNull DependencyProvider provider);
    }
}
