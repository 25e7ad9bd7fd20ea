/*
 * Adapts the generic String-keyed TimedEvent repository to a store of each topic's last update
 * info. Subclasses implement the topic-named abstract methods, and the final overrides forward the
 * generic calls to them. insertAll and updateAll both go to saveTopicUpdateInfos. clear is built
 * on the other two methods, and prepare releases the store by calling close.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.TimedEvent;
import app.startup.TaggedRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the per-account store of each topic's last fetch (TOPIC_UPDATE_INFO).
 */
public abstract class ItemRepository extends TaggedRepository<String, TimedEvent> {

    public abstract boolean deleteTopics(@NonNull List<String> topicIds);

    @NonNull
    public abstract List<TimedEvent> getTopicUpdateInfosByIds(@NonNull List<String> topicIds);

    @NonNull
    public abstract List<TimedEvent> getAllTopicUpdateInfos();

    public abstract boolean saveTopicUpdateInfos(@NonNull List<TimedEvent> topics);

    @Nullable
    public abstract TimedEvent getTopicUpdateInfo(@NonNull String topicId);

    public abstract void close();

    /**
     * Called when the account's services are torn down.
     */
    @Override
    public void prepare() {
        close();
    }

    @NonNull
    @Override
    public final List<TimedEvent> findAllByKeys(@NonNull List<String> keys) {
        return getTopicUpdateInfosByIds(keys);
    }

    @NonNull
    @Override
    public final List<TimedEvent> findAll() {
        return getAllTopicUpdateInfos();
    }

    @Nullable
    @Override
    public final TimedEvent findByKey(@NonNull String key) {
        return getTopicUpdateInfo(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<TimedEvent> data) {
        return saveTopicUpdateInfos(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<TimedEvent> data) {
        // Shares the insert path, so saveTopicUpdateInfos must accept both new and existing keys.
        return saveTopicUpdateInfos(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return deleteTopics(keys);
    }

    @Override
    public final boolean clear() {
        // Reads every stored entry to collect its key, then deletes those keys in one call. On an
        // empty store this passes an empty list to deleteTopics and returns its result.
        List<String> keys = new ArrayList<>();
        for (TimedEvent topic : getAllTopicUpdateInfos()) {
            keys.add(topic.getKey());
        }
        return deleteTopics(keys);
    }
}
