/*
 * Abstract dependency that lists the topic metas shared by all accounts and looks one up by a
 * topic id that may be null.
 */
package provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model.ProviderEvent;
import app.startup.ProvidingDependency;

/**
 * The topic metas, shared by all accounts.
 */
public abstract class TopicMetaStore extends ProvidingDependency {
    @NonNull
    public abstract List<ProviderEvent> getTopicMetas();

    @Nullable
    public abstract ProviderEvent findTopicMeta(@Nullable String topicId);
}
