/*
 * Maps the TaggedRepository calls onto three abstract topic-case operations keyed by topic id: a
 * lookup, a save used for both insert and update, and a delete. Multi-key reads call the lookup
 * once per id. findAll() gives an empty list and clear() returns false, and neither calls the
 * store.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.startup.TaggedRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the per-account store of the topic cases fetched for the account (AVAILABLE_TOPIC_CASE).
 */
public abstract class AvailableCaseModelBase extends TaggedRepository<String, ActionEvent> {

    public abstract boolean deleteCurrentCases(@NonNull List<String> topicIds);

    public abstract boolean saveCurrentCases(@NonNull List<ActionEvent> topicCases);

    @Nullable
    public abstract ActionEvent getCurrentCase(@NonNull String topicId);

    /**
     * Nothing is held open between calls.
     */
    @Override
    public void prepare() {
    }

    @NonNull
    @Override
    public final List<ActionEvent> findAllByKeys(@NonNull List<String> keys) {
        // Ids with no stored case are skipped and the hits keep key order. For keys [a, b] with
        // only b stored, the result is [b], which is shorter than keys and does not show which ids
        // were missing.
        List<ActionEvent> result = new ArrayList<>();
        for (String key : keys) {
            ActionEvent topicCase = getCurrentCase(key);
            if (topicCase != null) {
                result.add(topicCase);
            }
        }
        return result;
    }

    @NonNull
    @Override
    public final List<ActionEvent> findAll() {
        // The store reads by topic id only.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public final ActionEvent findByKey(@NonNull String key) {
        return getCurrentCase(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<ActionEvent> data) {
        return saveCurrentCases(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<ActionEvent> data) {
        // Inserts and updates both go through saveCurrentCases, so it must write over a case
        // already stored for a topic.
        return saveCurrentCases(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return deleteCurrentCases(keys);
    }

    @Override
    public final boolean clear() {
        // The store deletes by topic id only.
        return false;
    }
}
