/*
 * Builds member-set views per variation and key: it reads the raw MembersValue from an inner
 * provider and wraps it with the variation id as owner and the key as name, returning null when no
 * value exists.
 */
package com.briverex.alliance.core.service.isolated.topicConfig.xProcessor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.base.data.topic.x.MembersValue;
import com.briverex.alliance.core.def.ApMembers;

import topicdata.Variation;
import data.variation.ValueVariationProvider;

public final class MembersLoader extends ValueVariationProvider<ApMembers> {

    @NonNull
    private final ValueVariationProvider<MembersValue> valueCache = new ValueVariationProvider<>();

    @Nullable
    @Override
    public ApMembers getVariation(@NonNull Variation variation, @NonNull String key) {
        MembersValue value = valueCache.getVariation(variation, key);
        return value == null ? null : new MembersImpl(variation.getId(), key, value);
    }
}
