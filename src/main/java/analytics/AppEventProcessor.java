/*
 * Builds the case list for app events, the type-A events that EventDispatcher routes here. The
 * event name selects its event meta from caseStore. That meta's topic list is resolved through
 * topicRepository into topic-to-case-id pairs, and each pair becomes an ItemKey with the topic
 * type from topicStore. Unsampled events drop cases whose case id is in eventFilter, and they are
 * rejected if no case remains.
 */
package analytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appevents.AppEventProvider;
import app.model.FlagEvent;
import app.model.ListEvent;
import app.model.ProviderEvent;
import app.model2.Verdict;
import app.result.ItemKey;
import app.rules.RuleFeature;
import app.startup.Tag;
import app.monitor.Telemetry;
import clock.ClockModule;
import provider.TopicMetaStore;
import logging.Logger2;
import model.AppSettings;
import topics.TopicModule;
import cache.TrackedEvent;
import settings.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes app events: each one gets the cases of the topics its event meta lists.
 */
class AppEventProcessor extends BaseEventProcessor {

    @NonNull
    private final TopicMetaStore topicStore;

    @NonNull
    private final AppEventProvider caseStore;

    @NonNull
    private final RuleFeature sampler;

    @NonNull
    private final TopicModule topicRepository;

    @NonNull
    private final AppSettings eventFilter;

    AppEventProcessor(@NonNull Tag tag, @NonNull SettingsManager userStore, @NonNull Telemetry sessionManager,
                      @NonNull TopicMetaStore topicStore, @NonNull AppEventProvider caseStore,
                      @NonNull RuleFeature sampler, @NonNull TopicModule topicRepository,
                      @NonNull AppSettings eventFilter, @NonNull ClockModule timeStore) {
        super(tag, userStore, sessionManager, timeStore);

        this.topicStore = topicStore;
        this.caseStore = caseStore;
        this.sampler = sampler;
        this.topicRepository = topicRepository;
        this.eventFilter = eventFilter;
    }

    /**
     * Returns null when the event name has no event meta, which makes populateCases reject the
     * event. Topics whose case id is empty are left out, and a repeated topic key keeps the last
     * case id seen.
     */
    @Nullable
    private Map<String, String> loadCaseMap(@NonNull String eventName) {
        ListEvent event = caseStore.findEvent(eventName);
        if (event == null) {
            return null;
        }

        List<String> keys = event.getTopics();
        Map<String, String> caseMap = new HashMap<>();

        List<FlagEvent> flagEvents = topicRepository.getAll(keys);
        for (FlagEvent flagEvent : flagEvents) {
            String value = flagEvent.getCaseId();
            if (!TextUtils.isEmpty(value)) {
                caseMap.put(flagEvent.getKey(), value);
            }
        }
        return caseMap;
    }

    @Override
    protected boolean populateCases(@NonNull TrackedEvent event, @NonNull EventBuilder dataBuilder) {
        String name = event.getName();

        // Sampled events keep every case, including filtered ones, and may be built with no cases
        // at all.
        boolean isSampled = sampler.isEnabled(name);

        Map<String, String> caseMap = loadCaseMap(name);
        if (caseMap == null) {
            return false;
        }

        List<ItemKey> cases = new ArrayList<>();
        for (Map.Entry<String, String> entry : caseMap.entrySet()) {
            String topicId = entry.getKey();
            String ruleId = entry.getValue();
            ProviderEvent archivedTopicEvent = topicStore.findTopicMeta(entry.getKey());

            // A topic with no meta still yields a case after the warning, with a null topic type.
            Verdict provider = null;
            if (archivedTopicEvent == null) {
                Logger2.warn("process event current case contains archived topic, topicId = %s", entry.getKey());
            } else {
                provider = archivedTopicEvent.getTopicType();
            }

            ItemKey caseData = new ItemKey(topicId, ruleId, provider);
            // Example: for an unsampled event with cases t1/r1 and t2/r2, and r2 in eventFilter,
            // only t1/r1 is kept; an ItemKey equal to one already added is also skipped.
            if (!isSampled && eventFilter.containsKey(ruleId)) {
                continue;
            } else if (cases.contains(caseData)) {
                continue;
            }
            cases.add(caseData);
        }

        // If every case was filtered, the list is empty and the unsampled event is rejected here,
        // so buildEvent returns null.
        if (cases.size() == 0 && !isSampled) {
            Logger2.info("AP_Sdk_Event", "Log event failed, non-sample event should not upload app event with empty cases");
            return false;
        } else {
            dataBuilder.addCases(cases);
            return true;
        }
    }
}
