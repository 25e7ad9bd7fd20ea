/*
 * Keeps each topic's default case in a DefaultTopicRepository. create fetches the repository,
 * getDefaultConfig reads from it, and accept applies each config update to it.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.config.json.CollectionUtils;
import app.model.ActionEvent;
import controller.ControllerCallback;
import q4.RequestConfig;
import repository.DefaultTopicRepository;

/**
 * Reads the default cases from the DEFAULT_TOPIC_CASE store. Each config update's bundled (default)
 * cases are kept there, and its tagged topics dropped.
 */
public final class StorageModuleImpl extends StorageModule implements ControllerCallback {

    private DefaultTopicRepository store;

    @Override
    public boolean create() {
        store = getRepository(DefaultTopicRepository.class);
        return store != null;
    }

    @Nullable
    @Override
    public ActionEvent getDefaultConfig(@NonNull String topicId) {
        // store is only set by create, so this must not be called before create returns true.
        return store.get(topicId);
    }

    @Override
    public void accept(@NonNull RequestConfig config) {
        // Removals run before saves, so a topic that is both removed and sent with a default case
        // ends up stored.
        List<String> tags = config.getRemovedTopicIds();
        if (!CollectionUtils.isEmpty(tags)) {
            store.delete(tags);
        }
        List<ActionEvent> defaults = new ArrayList<>();
        if (config.getTopicCases() != null) {
            for (ActionEvent topicCase : config.getTopicCases()) {
                // Null entries and non-default cases are skipped.
                if (topicCase != null && topicCase.isDefault()) {
                    defaults.add(topicCase);
                }
            }
        }
        // No save call is made when the update carries no default cases.
        if (!defaults.isEmpty()) {
            store.save(defaults);
        }
    }
}
