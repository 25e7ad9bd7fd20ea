/*
 * Entry point that turns each TrackedEvent into EventData and delivers it. While config status is
 * STATE_C or limit tracking is on, logEvent flushes legacySink and drops the event. Otherwise
 * type-A events go through AppEventProcessor, preceded by the once-a-day active event when it is
 * due, and every other type goes through TopicEventProcessor. Built data goes to newUserSink while
 * the user counts as new and to legacySink after that. An app close event named with the fake
 * prefix is only saved in userStore as a pending event, and it is delivered when the next
 * dispatcher is constructed unless the real close event clears it first.
 */
package analytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config2.ConfigStatus;
import app.model.EventData;
import app.result.Variant;
import app.sync.SyncTask;
import app.startup.Tag;
import app.monitor.Telemetry;
import app.appevents.AppEventProvider;
import app.rules.RuleFeature;
import clock.ClockModule;
import provider.TopicMetaStore;
import app.platform.DateUtils;
import logging.Logger2;
import legacy.LegacyEventSink;
import model.AppSettings;
import resources.TopicEventMetaStore;
import topics.TopicModule;
import cache.TrackedEvent;
import settings.SettingsManager;

import java.util.Date;

/**
 * Aggregator event processor.
 * <p>
 * 数据处理
 */
public final class EventDispatcher {

    @NonNull
    private final SyncTask newUserSink;

    @NonNull
    private final AppSettings config;

    @NonNull
    private final SettingsManager userStore;

    @NonNull
    private final ClockModule timeStore;

    @NonNull
    private final Telemetry sessionStore;

    @NonNull
    private final AppEventProcessor appEventProcessor;

    @NonNull
    private final TopicEventProcessor topicProcessor;

    @NonNull
    private final LegacyEventSink legacySink;

    public EventDispatcher(@NonNull Tag appInfo, @NonNull LegacyEventSink legacySink,
                           @NonNull Telemetry sessionStore,
                           @NonNull TopicMetaStore topicStore, @NonNull AppEventProvider caseStore, @NonNull RuleFeature sampler,
                           @NonNull TopicModule topicRepository, @NonNull TopicEventMetaStore topicEventMetaStore, @NonNull AppSettings config,
                           @NonNull SyncTask newUserSink, @NonNull ClockModule timeStore,
                           @NonNull SettingsManager userStore) {
        this.newUserSink = newUserSink;
        this.config = config;
        this.userStore = userStore;
        this.timeStore = timeStore;
        this.sessionStore = sessionStore;
        this.appEventProcessor = new AppEventProcessor(appInfo, userStore, sessionStore, topicStore, caseStore, sampler, topicRepository, config, timeStore);
        this.topicProcessor = new TopicEventProcessor(appInfo, userStore, sessionStore, topicStore, topicRepository, sampler, topicEventMetaStore, config, timeStore);
        this.legacySink = legacySink;
        // 若有待处理事件，先处理该事件并将其清除
        EventData pendingEvent = userStore.getPendingEvent();
        if (pendingEvent != null) {
            onEventProcessed(pendingEvent);
            SettingsManager.Editor editor = userStore.edit().putPendingEvent(null);
            editor.apply();
        }
    }

    /**
     * Compares the stored last active day, a local-midnight time written by rollOverDay, with now.
     */
    private boolean isSameDay() {
        return DateUtils.isSameDay(userStore.getLastActiveDay(), System.currentTimeMillis());
    }

    private void onEventProcessed(@NonNull EventData eventData) {
        // A user with no stored flag is treated as new, the same default BaseEventProcessor uses.
        Boolean isNewUser = userStore.getNewUser();
        if (isNewUser == null) {
            isNewUser = Boolean.TRUE;
        }
        if (isNewUser) {
            newUserSink.addEvent(eventData);
        } else {
            legacySink.send(eventData);
        }
        Double value = eventData.getValue();
        // Type-B logging reads the first case's topic id, so a type-B event must carry at least
        // one case; events of neither type A nor B are delivered without a log line.
        if (eventData.getEventType() == Variant.VARIANT_B) {
            if (value != null) {
                Logger2.info("AP_Sdk_Event", "Log event succeed, eventId = '%s', topicId = '%s', eventName = '%s', value = '%s', isNewUser = %s",
                        eventData.getUuid(), eventData.getCases().get(0).getTopicId(), eventData.getName(), value, isNewUser);
            } else {
                Logger2.info("AP_Sdk_Event", "Log event succeed, eventId = '%s', topicId = '%s', eventName = '%s', isNewUser = %s",
                        eventData.getUuid(), eventData.getCases().get(0).getTopicId(), eventData.getName(), isNewUser);
            }
        } else {
            if (eventData.getEventType() == Variant.VARIANT_A) {
                if (value != null) {
                    Logger2.info("AP_Sdk_Event", "Log event succeed, eventId = '%s', eventName = '%s', value = '%s', isNewUser = %s",
                            eventData.getUuid(), eventData.getName(), value, isNewUser);
                } else {
                    Logger2.info("AP_Sdk_Event", "Log event succeed, eventId = '%s', eventName = '%s', isNewUser = %s",
                            eventData.getUuid(), eventData.getName(), isNewUser);
                }
            }
        }
    }

    // 如已是当天日期，不做处理，若非则发送固定事件
    private void rollOverDay() {
        // The active event goes through processEvent rather than logEvent, so the active-name
        // check in logEvent cannot lead back into this method.
        if (!isSameDay()) {
            processEvent(TrackedEvent.ofUser(config.getActiveEvent()).build());
            Date today = new Date();
            // The Date fields drop the time of day and give local midnight. Any time on a given
            // day stores that day's 00:00, so later calls on the same day find the same day.
            long target = new Date(today.getYear(), today.getMonth(), today.getDate()).getTime();
            SettingsManager.Editor editor = userStore.edit().putLastActiveDay(target);
            editor.apply();
        }
    }

    private void processEvent(@NonNull TrackedEvent event) {
        // 以 "fake" 为前缀的事件只保存为待处理事件，不立即发送
        if (event.getName().equals("fake" + config.getAppCloseEvent())) {
            // The saved event takes the name without the prefix and keeps the original value. For
            // "main_app_close", "fakemain_app_close" is saved as "main_app_close".
            EventData preData = appEventProcessor.buildEvent(TrackedEvent.ofUser(config.getAppCloseEvent()).withValue(event.getValue()).build());
            // When the close event has no event meta, buildEvent returns null and nothing is
            // saved.
            if (preData != null) {
                SettingsManager.Editor editor = userStore.edit().putPendingEvent(preData);
                editor.apply();
            }
        } else {
            EventData data = appEventProcessor.buildEvent(event);
            if (data != null) {
                onEventProcessed(data);
            }
            // Sending the real app close event discards any saved pending event, so it is not
            // delivered again on the next construction.
            if (config.getAppCloseEvent().equals(event.getName())) {
                SettingsManager.Editor dayEditor = userStore.edit().putPendingEvent(null);
                dayEditor.apply();
            }
        }
    }

    private void processTopicEvent(@NonNull TrackedEvent event) {
        EventData data = topicProcessor.buildEvent(event);
        if (data != null) {
            onEventProcessed(data);
        }
    }

    public void logEvent(@NonNull TrackedEvent event) {
        // A null limit-tracking value counts as off.
        Boolean tracking = timeStore.isLimitTrackingEnabled();
        if (tracking == null) {
            tracking = Boolean.FALSE;
        }
        if (ConfigStatus.STATE_C == timeStore.getConfigStatus() || tracking) {
            legacySink.flush();
            return;
        }
        if (event.getType() == Variant.VARIANT_A) {
            // The active event is never processed directly. It is sent only by rollOverDay, and
            // only when the stored day differs from today.
            if (TextUtils.equals(event.getName(), config.getActiveEvent())) {
                rollOverDay();
                return;
            }
            // App open and remote config events in an active session first trigger the daily
            // active event, so on a new day that event is sent before them.
            if (sessionStore.isSessionActive() && (TextUtils.equals(event.getName(), config.getAppOpenEvent()) || TextUtils.equals(event.getName(), config.getRemoteConfigEvent()))) {
                rollOverDay();
            }
            processEvent(event);
        } else {
            // Every type other than A is treated as a topic event.
            processTopicEvent(event);
        }
    }
}
