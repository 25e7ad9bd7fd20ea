/*
 * Resolves a variation value by choosing the provider registered for the requested class and
 * delegating to it.
 */
package data.variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import topicdata.Variation;

import logging.Logger2;

import java.util.Map;

public class VariationResolver {
    @NonNull
    private final Map<Class, VariationProvider> providers = VariationProviders.createProviders();

    @Nullable
    public <T> T getVariation(@NonNull Variation variation, @NonNull String variationName, @NonNull Class<T> cls) {
        final VariationProvider<T> provider = providers.get(cls);
        // An unregistered class is logged and gives null, the same result the caller gets for a
        // missing variation.
        if (provider == null) {
            Logger2.error("err: unsupported X type '%s', please upgrade the Autopilot SDK to the latest version.", cls.getSimpleName());
            return null;
        }

        // The raw map entry is used as a VariationProvider<T>, relying on the provider registered
        // for cls to return that type.
        return provider.getVariation(variation, variationName);
    }
}
