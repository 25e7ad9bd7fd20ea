package topicdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import app.model.ActionEvent;
import app.model.FlagEvent;
import app.model.ProviderEvent;
import app.model3.EventPayload;

/**
 * The case of one topic as it is read: the merged topic case, the topic meta and the topic's
 * current case at that moment.
 */
public final class Variation {
    @NonNull
    private final ActionEvent topicCase;
    @NonNull
    private final ProviderEvent topic;
    @Nullable
    private final FlagEvent currentCase;

    public Variation(@NonNull ActionEvent topicCase, @NonNull ProviderEvent topic,
                     @Nullable FlagEvent currentCase) {
        this.topicCase = topicCase;
        this.topic = topic;
        this.currentCase = currentCase;
    }

    @NonNull
    public String getTopicId() {
        return topic.getTopicName();
    }

    @NonNull
    public String getId() {
        return getTopicId();
    }

    /** The case id. */
    @NonNull
    public String getValue() {
        return topicCase.getCaseId();
    }

    /** The topic's current case when it was read, or null before its first read. */
    @Nullable
    public FlagEvent getCurrentCase() {
        return currentCase;
    }

    /** True for the bundled default case. */
    public boolean isDefault() {
        return topicCase.isDefault();
    }

    @NonNull
    public Map<String, EventPayload<?>> getVariations() {
        return topicCase.getVariations();
    }
}
