/*
 * Reads a resource variation as a ResourceValue through a plain value provider and converts it to
 * an ApResource with the same value and checksum.
 */
package data.variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import topicdata.Variation;

import com.briverex.alliance.base.data.topic.x.ResourceType;
import com.briverex.alliance.base.data.topic.x.ResourceValue;
import com.briverex.alliance.module.base.ApResource;

final public class ResourceVariationProvider extends ValueVariationProvider<ApResource> {
    @NonNull
    final private ValueVariationProvider<ResourceValue> provider = new ValueVariationProvider<>();

    @Nullable
    @Override
    public ApResource getVariation(@NonNull Variation variation, @NonNull String variationName) {
        // Null covers both a missing variation and a failed pick in the inner provider, and both
        // cases are already logged there.
        ResourceValue value = provider.getVariation(variation, variationName);
        if (value == null) return null;
        // Only a LOCAL type maps to a local source; any other type, including null, is treated as
        // remote.
        final ApResource.Source type = ResourceType.LOCAL.equals(value.getType()) ? ApResource.Source.LOCAL : ApResource.Source.REMOTE;
        return new ApResource(value.getValue(), value.getChecksum(), type);
    }
}
