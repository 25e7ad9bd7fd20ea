package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;
import app.model2.Table;
import app.model2.Verdict;

/**
 * The key is the topic name. ConfigParser builds these with an empty name, the topic status as
 * topic type and the topic config as param config.
 */
public final class ProviderEvent extends Keyed<String> {

    private final Verdict topicType;
    @NonNull
    private final String name;
    @Nullable
    private final Table paramConfig;

    public ProviderEvent(
            @NonNull String key,
            @NonNull Verdict topicType,
            @NonNull String name,
            @Nullable Table paramConfig
    ) {
        super(key);
        this.topicType = topicType;
        this.name = name;
        this.paramConfig = paramConfig;
    }

    @NonNull
    public String getTopicName() {
        return getKey();
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public Table getParamConfig() {
        return paramConfig;
    }

    @NonNull
    public Verdict getTopicType() {
        return topicType;
    }
}
