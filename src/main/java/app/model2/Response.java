/*
 * Immutable holder of one named result: an optional case id and Level, a Verdict, a Table of
 * ranks, payload variations and two lists of event names. Only name is required. The constructor
 * stores each argument as given and each getter returns that same reference, so the lists are
 * shared with the caller.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.EventPayload;

import java.util.List;

public final class Response {
    @NonNull
    private final String name;
    /**
     * Null when no verdict was supplied; callers must check before calling isSuccess.
     */
    @Nullable
    private final Verdict topicType;
    /**
     * Null when no rank table was supplied; otherwise it maps symbols to Rank entries.
     */
    @Nullable
    private final Table paramConfig;
    @Nullable
    private final List<EventPayload<?>> variations;
    @Nullable
    private final List<String> topicEvents;
    @Nullable
    private final List<String> appEvents;
    @Nullable
    private final String caseId;
    /**
     * Compared by string value, so any Level built from "error" matches Level.ERROR.
     */
    @Nullable
    private final Level caseType;

    /**
     * Argument order differs from field order: caseId comes second, before topicType.
     */
    public Response(@NonNull String name,
                    @Nullable String caseId,
                    @Nullable Verdict topicType,
                    @Nullable Table paramConfig,
                    @Nullable List<EventPayload<?>> variations,
                    @Nullable List<String> topicEvents,
                    @Nullable List<String> appEvents,
                    @Nullable Level caseType) {
        this.name = name;
        this.caseId = caseId;
        this.topicType = topicType;
        this.paramConfig = paramConfig;
        this.variations = variations;
        this.topicEvents = topicEvents;
        this.appEvents = appEvents;
        this.caseType = caseType;
    }

    @Nullable
    public List<String> getAppEvents() {
        return appEvents;
    }

    @Nullable
    public String getCaseId() {
        return caseId;
    }

    @Nullable
    public Level getCaseType() {
        return caseType;
    }

    @Nullable
    public List<String> getTopicEvents() {
        return topicEvents;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public Table getParamConfig() {
        return paramConfig;
    }

    @Nullable
    public Verdict getTopicType() {
        return topicType;
    }

    @Nullable
    public List<EventPayload<?>> getVariations() {
        return variations;
    }
}
