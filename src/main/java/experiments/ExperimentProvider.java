/*
 * Applies a fetched RequestConfig to the account's case store in two steps: removed topic ids are
 * deleted first, then the fetched non-default cases are saved. getConfig reads the current case
 * straight from the store. create must find the store before the other calls run.
 */
package experiments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.config.json.CollectionUtils;
import app.model.ActionEvent;
import q4.RequestConfig;
import remoteconfig.RemoteConfigModule;
import repository.AvailableCaseModelBase;

/**
 * RemoteConfigModule over the account's available topic case store. Cases of the bundled config
 * (default) stay with the defaults and are not kept here.
 */
public final class ExperimentProvider extends RemoteConfigModule {
    private AvailableCaseModelBase store;

    @Override
    public boolean create() {
        // Returns false when no AvailableCaseModelBase is available.
        return (store = getRepository(AvailableCaseModelBase.class)) != null;
    }

    @Override
    public void shutdown() {
    }

    @Nullable
    @Override
    public ActionEvent getConfig(@NonNull String topicId) {
        return store.getCurrentCase(topicId);
    }

    @Override
    public void update(@NonNull RequestConfig config) {
        // Deletion runs before saving, so a topic that is both removed and listed in the fetched
        // cases ends up saved.
        List<String> tags = config.getRemovedTopicIds();
        if (!CollectionUtils.isEmpty(tags)) {
            store.deleteCurrentCases(tags);
        }
        List<ActionEvent> fetched = new ArrayList<>();
        if (config.getTopicCases() != null) {
            for (ActionEvent topicCase : config.getTopicCases()) {
                // Null entries are skipped as well as default cases.
                if (topicCase != null && !topicCase.isDefault()) {
                    fetched.add(topicCase);
                }
            }
        }
        // The save is skipped when nothing is left, for example when every fetched case is a
        // default.
        if (!fetched.isEmpty()) {
            store.saveCurrentCases(fetched);
        }
    }
}
