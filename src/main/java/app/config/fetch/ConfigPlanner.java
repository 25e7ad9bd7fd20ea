/*
 * Builds fetch plans from all topics the source returns plus the audience store's value source.
 * After a fetch it records one timed entry per planned topic, combining received case ids with
 * earlier records.
 */
package app.config.fetch;

import androidx.annotation.NonNull;

import app.model.ActionEvent;
import app.model.EventType;
import app.model.TimedEvent;
import app.remote.model.Link;
import storage.CustomAudienceStore;
import v4.BaseVariationManager;
import controller.TopicUpdateInfoStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public final class ConfigPlanner implements FetchPlanner, ConfigUpdater {

    @NonNull
    private final TopicUpdateInfoStore dao;
    @NonNull
    private final CustomAudienceStore prefs;
    @NonNull
    private final BaseVariationManager source;

    public ConfigPlanner(@NonNull TopicUpdateInfoStore dao, @NonNull CustomAudienceStore prefs, @NonNull BaseVariationManager source) {
        this.dao = dao;
        this.prefs = prefs;
        this.source = source;
    }

    // For each planned url, a received parameter gives its case id and false. Otherwise an earlier
    // record keeps its case id and isDefault value, and with neither the entry gets an empty id
    // and true. Every record is stamped with the current time, and all are stored in one call.
    @Override
    public void update(@NonNull FetchPlan plan, @NonNull Map<String, ActionEvent> parameters) {
        List<TimedEvent> records = new ArrayList<>();
        for (Link it : plan.getEntries()) {
            String name = it.getUrl();
            ActionEvent param = parameters.get(name);
            TimedEvent history = dao.find(it.getUrl());

            String displayText;
            boolean visible;
            if (param != null) {
                displayText = param.getCaseId();
                visible = false;
            } else if (history != null) {
                displayText = history.getCaseId();
                visible = history.isDefault();
            } else {
                displayText = "";
                visible = true;
            }
            TimedEvent record = new TimedEvent(name, displayText, System.currentTimeMillis(), visible);
            records.add(record);
        }
        dao.store(records);
    }

    @NonNull
    @Override
    public FetchPlan plan(@NonNull EventType eventType) {
        // Each plan covers every topic the source returns, not only the changed ones.
        return new FetchPlan(eventType, source.getAllTopics(), prefs.getValueSource());
    }
}
