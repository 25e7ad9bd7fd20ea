/*
 * Builds the single case of a topic event, one of the non-type-A events that EventDispatcher
 * routes here. populateCases needs topic meta from topicStore and a case from caseStore for the
 * topic id. It rejects unsampled events whose case id is empty or listed in config, and it runs
 * validateParams before adding an ItemKey. Parameters are then stored as dimensions under their
 * index in the topic's param table, with the table version as the source.
 */
package analytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.FlagEvent;
import app.model.GroupEvent;
import app.model.ProviderEvent;
import app.model2.Table;
import app.model2.Verdict;
import app.result.ItemKey;
import app.rules.RuleFeature;
import app.startup.Tag;
import app.monitor.Telemetry;
import clock.ClockModule;
import provider.TopicMetaStore;
import logging.ImmutableMaps;
import logging.Logger2;
import model.AppSettings;
import resources.TopicEventMetaStore;
import topics.TopicModule;
import cache.TrackedEvent;
import settings.SettingsManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Processes events sent with topics.
 *
 */
class TopicEventProcessor extends BaseEventProcessor {

    @NonNull
    private final TopicMetaStore topicStore;

    @NonNull
    private final TopicModule caseStore;

    @NonNull
    private final RuleFeature sampler;

    @NonNull
    private final TopicEventMetaStore topicEventMetaStore;

    @NonNull
    private final AppSettings config;

    /**
     * Holds the configured test-sent and test event names, read once at construction.
     */
    @NonNull
    private final List<String> reservedEvents;

    /**
     * The test and test_sent events are reserved: validateParams skips the topic meta check for
     * them.
     */
    TopicEventProcessor(@NonNull Tag tag, @NonNull SettingsManager userStore, @NonNull Telemetry sessionManager,
                        @NonNull TopicMetaStore topicStore, @NonNull TopicModule caseStore,
                        @NonNull RuleFeature sampler, @NonNull TopicEventMetaStore topicEventMetaStore,
                        @NonNull AppSettings config, @NonNull ClockModule timeStore) {
        super(tag, userStore, sessionManager, timeStore);

        this.topicStore = topicStore;
        this.caseStore = caseStore;
        this.sampler = sampler;
        this.topicEventMetaStore = topicEventMetaStore;
        this.config = config;

        String[] eventArray = {config.getTestSentEvent(), config.getTestEvent()};
        this.reservedEvents = ImmutableMaps.immutableList(Arrays.asList(eventArray));
    }

    /**
     * Returns true when the event is invalid, so true means reject. Null or empty params pass the
     * parameter check, while non-empty params need a param table that holds every key.
     */
    private boolean validateParams(@Nullable String topicId, @NonNull String eventName,
                                   @Nullable Map<String, String> params, @Nullable Table paramTable) {
        if (TextUtils.isEmpty(topicId)) {
            Logger2.warn("topic_id not found");
            return true;
        }

        // Reserved events skip the event meta check, so they pass even when the topic does not
        // list them.
        if (!reservedEvents.contains(eventName)) {
            GroupEvent groupEvent = topicEventMetaStore.findTopicEventMeta(topicId);
            if (groupEvent == null) {
                Logger2.warn("topicEventMeta is null");
                return true;
            }

            if (isUnknownTopicEvent(eventName, groupEvent)) {
                return true;
            }
        }

        // Example: params level and mode, checked against a table that has level but gives -1 for
        // mode, fail on mode. Without a table, the whole key set is named in the warning.
        String string = "";
        boolean isInvalid = false;
        if (params != null && params.size() > 0) {
            if (paramTable != null) {
                for (String subKey : params.keySet()) {
                    if (paramTable.getIndex(subKey) == -1) {
                        string = subKey;
                        isInvalid = true;
                        break;
                    }
                }
            } else {
                isInvalid = true;
                string = params.keySet().toString();
            }
        }
        if (isInvalid) {
            Logger2.warn("logTopicEvent error: parameters '%s' is not found in topic '%s'.", string, topicId);
            return true;
        }
        return false;
    }

    private boolean isUnknownTopicEvent(@NonNull String eventName, @NonNull GroupEvent groupEvent) {
        boolean result = !groupEvent.getEventNames().contains(eventName);
        if (result) {
            Logger2.warn("logTopicEvent error: topic event '%s' is not found in topic '%s'.", eventName, groupEvent.getKey());
        }
        return result;
    }

    @Override
    protected boolean populateCases(@NonNull TrackedEvent event, @NonNull EventBuilder dataBuilder) {
        String topicId = event.getTopicId();
        String eventName = event.getName();
        Map<String, String> params = event.getParams();

        ProviderEvent topicEvent = topicStore.findTopicMeta(topicId);
        if (topicEvent == null) {
            Logger2.warn("logTopicEvent error: topic '%s' is not found.", topicId);
            return false;
        }

        FlagEvent flagEvent = caseStore.get(topicId);
        if (flagEvent == null) {
            Logger2.warn("logTopicEvent error : PLEASE CALL (getString/getDouble/getBoolean/getMember/getResource) WITH topic '%s'  FIRST!!!", topicId);
            return false;
        }

        // For an event the sampler does not enable in this topic, a case id that is empty or found
        // in config blocks the upload; enabled events skip this check.
        if (!sampler.isGroupEnabled(topicId, eventName)) {
            String string = flagEvent.getCaseId();
            if (TextUtils.isEmpty(string) || config.containsKey(string)) {
                Logger2.info("AP_Sdk_Event", "Log event failed, non-sample event should not upload topic event with empty case_id or rule_id");
                return false;
            }
        }

        // The case id from caseStore becomes the ItemKey's rule id.
        String ruleId = flagEvent.getCaseId();
        Verdict provider = topicEvent.getTopicType();
        Table paramTable = topicEvent.getParamConfig();
        if (validateParams(topicId, eventName, params, paramTable)) {
            return false;
        }

        // The case is added before the parameters are handled, and the builder then holds this one
        // case for the event.
        dataBuilder.addCase(new ItemKey(topicId, ruleId, provider));
        if (params != null && params.size() > 0 && paramTable != null) {
            // The dimension indices come from this table version, which is recorded as the source.
            dataBuilder.setSource(paramTable.getVersion());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                int index = paramTable.getIndex(entry.getKey());
                // validateParams has already rejected unknown keys, so every key is found here.
                // Example: level=3 with index 2 becomes dimension 2 holding 3.
                if (index != -1) {
                    dataBuilder.putDimension(index, entry.getValue());
                }
            }
        }
        return true;

    }
}
