/*
 * Lets logged events reach the event stores and the uploader only after create has succeeded.
 * create pulls twelve dependencies from the module and returns false if any is null; otherwise it
 * builds one EventDispatcher and passes itself in as a LegacyEventSink. logEvent hands each event
 * to that dispatcher. send, the sink method, stores one event, and flush asks the uploader to
 * upload in the background.
 */
package analytics;

import androidx.annotation.NonNull;

import app.appevents.AppEventProvider;
import app.dispatch.Dispatcher;
import app.model.EventData;
import app.monitor.Telemetry;
import app.rules.RuleFeature;
import app.sync.SyncTask;
import cache.TrackedEvent;
import clock.ClockModule;
import legacy.LegacyEventSink;
import model.AppSettings;
import provider.TopicMetaStore;
import events.EventStore;
import resources.TopicEventMetaStore;
import settings.SettingsManager;
import topics.TopicModule;

import java.util.Collections;

/**
 * Builds the account's EventDispatcher from the components' dependencies. Events of users that
 * are no longer new are saved to the shared event store, which the Dispatcher uploads.
 */
public final class AnalyticsProviderImpl extends AnalyticsProvider implements LegacyEventSink {

    /**
     * Stays null until create succeeds, so logEvent before that throws a NullPointerException.
     */
    private EventDispatcher dispatcher;
    private EventStore events;
    private Dispatcher uploader;

    @Override
    public boolean create() {
        Telemetry telemetry = getDependency(Telemetry.class);
        TopicMetaStore topics = getDependency(TopicMetaStore.class);
        AppEventProvider appEvents = getDependency(AppEventProvider.class);
        RuleFeature sampler = getDependency(RuleFeature.class);
        TopicModule cases = getDependency(TopicModule.class);
        TopicEventMetaStore topicEvents = getDependency(TopicEventMetaStore.class);
        AppSettings config = getDependency(AppSettings.class);
        SyncTask newUserEvents = getDependency(SyncTask.class);
        ClockModule clock = getDependency(ClockModule.class);
        SettingsManager settings = getDependency(SettingsManager.class);
        // events and uploader are assigned before the null check, so after a failed create they
        // may be set while dispatcher stays null.
        events = getDependency(EventStore.class);
        uploader = getDependency(Dispatcher.class);
        if (telemetry == null || topics == null || appEvents == null || sampler == null || cases == null
                || topicEvents == null || config == null || newUserEvents == null || clock == null
                || settings == null || events == null || uploader == null) {
            // A false return builds no dispatcher, so later logEvent calls on this instance fail.
            return false;
        }
        dispatcher = new EventDispatcher(getTag(), this, telemetry, topics, appEvents, sampler, cases,
                topicEvents, config, newUserEvents, clock, settings);
        return true;
    }

    @Override
    public void logEvent(@NonNull TrackedEvent event) {
        dispatcher.logEvent(event);
    }

    @Override
    public void send(@NonNull EventData event) {
        // Saved through the EventStore, which tells the uploader of each new event.
        events.saveEvents(Collections.singletonList(event));
    }

    @Override
    public void flush() {
        // Only starts the upload and does not wait for it, so flush returns before any event is
        // sent.
        uploader.uploadOnBackground();
    }

    @Override
    public void shutdown() {
    }
}
