package tracking;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.model.ActionEvent;
import app.variation.VariationManager;
import topicdata.Variation;

/**
 * Tracks the topics the app has read or received, which are the ones fetched from the server. The
 * first read of a topic marks its stored update info for the next fetch.
 */
public final class VariationTracker {
    @NonNull
    private final VariationManager manager;
    @NonNull
    private final Set<String> tracked = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public VariationTracker(@NonNull VariationManager manager) {
        this.manager = manager;
    }

    public void onConfigsFetched(@NonNull List<ActionEvent> configs) {
        for (ActionEvent config : configs) {
            tracked.add(config.getId());
        }
    }

    public void onVariationRead(@NonNull Variation variation) {
        if (tracked.add(variation.getTopicId())) {
            manager.cacheTopics(Collections.singletonList(variation.getTopicId()));
        }
    }

    public boolean isTracked(@NonNull String topic) {
        return tracked.contains(topic);
    }
}
