/*
 * Maps the TaggedRepository calls onto four abstract current-case operations keyed by topic id.
 * Multi-key reads go to a single batched getCurrentCases call, and inserts and updates share
 * saveCurrentCases. findAll() gives an empty list and clear() returns false, and neither calls the
 * store.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.FlagEvent;
import app.startup.TaggedRepository;

import java.util.Collections;
import java.util.List;

/**
 * Base of the per-account store of each topic's current case (CURRENT_CASE).
 */
public abstract class CurrentCaseModelBase extends TaggedRepository<String, FlagEvent> {

    public abstract boolean deleteCurrentCases(@NonNull List<String> topicIds);

    @NonNull
    public abstract List<FlagEvent> getCurrentCases(@NonNull List<String> topicIds);

    public abstract boolean saveCurrentCases(@NonNull List<FlagEvent> currentCases);

    @Nullable
    public abstract FlagEvent getCurrentCase(@NonNull String topicId);

    /**
     * Nothing is held open between calls.
     */
    @Override
    public void prepare() {
    }

    @NonNull
    @Override
    public final List<FlagEvent> findAllByKeys(@NonNull List<String> keys) {
        // One batched call, unlike the per-id loops of the other case stores; what it returns for
        // unknown ids is up to the subclass.
        return getCurrentCases(keys);
    }

    @NonNull
    @Override
    public final List<FlagEvent> findAll() {
        // The store reads by topic id only.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public final FlagEvent findByKey(@NonNull String key) {
        return getCurrentCase(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<FlagEvent> data) {
        return saveCurrentCases(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<FlagEvent> data) {
        // Updates share saveCurrentCases with inserts, so it must write over a current case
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
