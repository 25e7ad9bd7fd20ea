package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.EventPayload;

import java.util.List;

/**
 * Only name is non-null. The lists are kept as the references passed in, so later changes by the
 * caller show through.
 */
public final class Response {
    @NonNull
    private final String name;
    @Nullable
    private final Verdict status;
    @Nullable
    private final Table config;
    @Nullable
    private final List<EventPayload<?>> variations;
    @Nullable
    private final List<String> topicEvents;
    @Nullable
    private final List<String> appEvents;
    @Nullable
    private final String message;
    @Nullable
    private final Level level;

    /**
     * Argument order differs from field order: message comes second, before status.
     */
    public Response(@NonNull String name,
                    @Nullable String message,
                    @Nullable Verdict status,
                    @Nullable Table config,
                    @Nullable List<EventPayload<?>> variations,
                    @Nullable List<String> topicEvents,
                    @Nullable List<String> appEvents,
                    @Nullable Level level) {
        this.name = name;
        this.message = message;
        this.status = status;
        this.config = config;
        this.variations = variations;
        this.topicEvents = topicEvents;
        this.appEvents = appEvents;
        this.level = level;
    }

    @Nullable
    public List<String> getAppEvents() {
        return appEvents;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Level getLevel() {
        return level;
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
    public Table getConfig() {
        return config;
    }

    @Nullable
    public Verdict getStatus() {
        return status;
    }

    @Nullable
    public List<EventPayload<?>> getVariations() {
        return variations;
    }
}
