/*
 * Builds the table that VariationResolver uses to choose a provider by the requested value class.
 */
package data.variation;

import com.briverex.alliance.core.def.ApMembers;
import com.briverex.alliance.core.service.isolated.topicConfig.xProcessor.MembersLoader;
import com.briverex.alliance.module.base.ApResource;

import java.util.HashMap;
import java.util.Map;

final class VariationProviders {
    /**
     * Each call returns a new map with new provider instances.
     */
    static Map<Class, VariationProvider> createProviders() {
        final Map<Class, VariationProvider> providers = new HashMap<>();
        // A lookup must match one of these keys exactly; Boolean, Double and String share the
        // generic value provider, and any other class has no entry.
        providers.put(Boolean.class, new ValueVariationProvider<Boolean>());
        providers.put(Double.class, new ValueVariationProvider<Double>());
        providers.put(String.class, new ValueVariationProvider<String>());
        providers.put(ApMembers.class, new MembersLoader());
        providers.put(ApResource.class, new ResourceVariationProvider());
        return providers;
    }
}
