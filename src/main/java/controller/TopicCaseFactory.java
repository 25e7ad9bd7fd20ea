/*
 * Turns a topic's Response into an ActionEvent through NorsaTecBuilder: the variation list becomes
 * a map keyed by name, and the response's case id and case type are copied across. A null response
 * yields null.
 */
package controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ActionEvent;
import app.model2.Response;
import app.model3.EventPayload;
import data.norsatec.NorsaTecBuilder;

/**
 * Builds the topic case of one topic definition: its variations keyed by name, its case id and
 * case type.
 */
public final class TopicCaseFactory {

    private TopicCaseFactory() {
    }

    @Nullable
    public static ActionEvent create(@NonNull String topicId, @Nullable Response response,
                                     boolean required) {
        if (response == null) {
            return null;
        }
        // Keyed by getName, so a later payload with the same name replaces an earlier one. A null
        // list leaves the map empty rather than null.
        Map<String, EventPayload<?>> variations = new HashMap<>();
        List<EventPayload<?>> payloads = response.getVariations();
        if (payloads != null) {
            for (EventPayload<?> payload : payloads) {
                variations.put(payload.getName(), payload);
            }
        }
        return new NorsaTecBuilder(topicId, variations, required)
                .setCaseId(response.getCaseId())
                .setType(response.getCaseType())
                .build();
    }
}
