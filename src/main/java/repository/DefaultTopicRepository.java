/*
 * Maps the BaseRepository calls onto three abstract default-case operations keyed by topic id,
 * over the shared database. Multi-key reads call get() once per id, and inserts and updates both
 * go to save(). findAll() gives an empty list and clear() returns false, and neither calls the
 * store.
 */
package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.startup.BaseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the shared-database store of default topic cases (DEFAULT_TOPIC_CASE).
 */
public abstract class DefaultTopicRepository extends BaseRepository<String, ActionEvent> {

    public abstract boolean delete(@NonNull List<String> topicIds);

    public abstract boolean save(@NonNull List<ActionEvent> topicCases);

    @Nullable
    public abstract ActionEvent get(@NonNull String topicId);

    @NonNull
    @Override
    public final List<ActionEvent> findAllByKeys(@NonNull List<String> keys) {
        // Hits keep the order of keys, and ids without a case are left out. An empty keys list
        // returns an empty list without calling get().
        List<ActionEvent> result = new ArrayList<>();
        for (String key : keys) {
            ActionEvent topicCase = get(key);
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
        return get(key);
    }

    @Override
    public final boolean insertAll(@NonNull List<ActionEvent> data) {
        return save(data);
    }

    @Override
    public final boolean updateAll(@NonNull List<ActionEvent> data) {
        // Updates share save() with inserts, so save must write over a case already stored for a
        // topic id.
        return save(data);
    }

    @Override
    public final boolean deleteByKeys(@NonNull List<String> keys) {
        return delete(keys);
    }

    @Override
    public final boolean clear() {
        // The store deletes by topic id only.
        return false;
    }
}
