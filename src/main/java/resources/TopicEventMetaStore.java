/*
 * Abstract provided dependency mapping a nullable topic id to a GroupEvent, or null.
 */
package resources;

import androidx.annotation.Nullable;

import app.model.GroupEvent;

import app.startup.ProvidingDependency;

public abstract class TopicEventMetaStore extends ProvidingDependency {

    @Nullable
    public abstract GroupEvent findTopicEventMeta(@Nullable String topicId);
}
