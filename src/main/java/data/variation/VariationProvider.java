/*
 * Contract for reading one named variation value of type T from a Variation, returning null when
 * it cannot.
 */
package data.variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import topicdata.Variation;

public interface VariationProvider<T> {
    @Nullable T getVariation(@NonNull Variation variation, @NonNull String variationName);
}
