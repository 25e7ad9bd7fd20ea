/*
 * Looks up a named payload in a Variation and returns one of its params: the first when its status
 * is Ok, a random one otherwise. A missing name or an error while picking is logged and gives
 * null.
 */
package data.variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.EventPayload;
import app.model3.ReadOnlyList;
import app.model3.Status;
import topicdata.Variation;

import logging.Logger2;

public class ValueVariationProvider<T> implements VariationProvider<T> {
    @Nullable
    @Override
    public T getVariation(@NonNull Variation variation, @NonNull String variationName) {
        // The cast is unchecked, so the payload's element type is not checked against T here.
        final EventPayload<T> eventPayload = (EventPayload<T>) variation.getVariations().get(variationName);
        if (eventPayload == null) {
            logMissingVariation(variation.getTopicId(), variationName);
            return null;
        }

        T value = null;
        try {
            value = pickValue(eventPayload);
        } catch (Exception e) {
            Logger2.exception(e, "getVariation err occur, topicID: '%s' variationName: '%s' msg: X class type error",
                    variation.getTopicId(),
                    variationName);
        }

        // The debug log is written for every payload that was found, including when value stayed
        // null.
        return logSuccess(variation.getTopicId(), variationName, value);
    }

    private static <T> T logSuccess(String topicID, String varName, @Nullable T value) {
        Logger2.debug("AP_App_Variation", "Get variation succeed, topicId = '%s', variationName = '%s', value = '%s'", topicID, varName, value);
        return value;
    }

    private static <T> T pickValue(@NonNull final EventPayload<T> eventPayload) {
        // With Ok status the result is always the first param.
        if (eventPayload.getStatus() == Status.Ok) {
            ReadOnlyList<T> params = eventPayload.getParams();
            return params.get(0);
        }
        // otherwise pick one of the values at random
        final ReadOnlyList<T> params = eventPayload.getParams();
        // Math.random lies in [0, 1), so the index runs from 0 to size-1; for example, size 3 and
        // 0.7 give index 2.
        return params.get((int) (Math.random() * params.size()));
    }

    private static void logMissingVariation(String topicID, String variationName) {
        Logger2.error("getVariation error: variation '%s' is not found in topic '%s'.", variationName, topicID);
    }
}
