/*
 * Base implementation of the SDK entry points that resolves everything through a dependency
 * container supplied by subclasses via getContainer. Each method returns early or null while the
 * container is absent, and each accessor returns null if a dependency it needs is missing.
 * Lifecycle calls post their event dispatch to the main thread, while the module, metric and
 * preference accessors wrap resolved dependencies in new facade objects on every call.
 */
package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.startup.DependencyProvider;
import app.model.EventType;
import app.init.MetricReporter;
import app.init.Module;
import app.init.PrefsProvider;
import app.init.SdkDelegate;
import model.AppSettings;
import app.platform.AppExecutors;
import cache.EventTracker;
import component.Component;
import events.BaseEventHandler;
import storage.CustomAudienceStore;
import v4.BaseVariationManager;

public abstract class AbstractFacade implements SdkDelegate {

    @Override
    public void setDisabledModules(@NonNull final List<String> modules) {
        final Component container = getContainer();
        if (container == null) {
            return;
        }

        // Disabled keys are set on the variation manager synchronously, before the
        // MODULES_DISABLED event is posted, so handlers that run later see the updated keys.
        final BaseVariationManager manager = container.getDependency(BaseVariationManager.class);
        if (manager != null) {
            manager.setDisabledKeys(modules);
        }

        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                // The handler is looked up when the runnable runs on the main thread, not when
                // this method is called, so a missing handler at that moment drops the event.
                BaseEventHandler eventHandler = container.getDependency(BaseEventHandler.class);
                if (eventHandler != null) {
                    eventHandler.handleEvent(EventType.MODULES_DISABLED);
                }
            }
        });
    }


    @Override
    public void start() {
        final Component container = getContainer();
        if (container == null) {
            return;
        }

        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                BaseEventHandler eventHandler = container.getDependency(BaseEventHandler.class);
                if (eventHandler != null) {
                    eventHandler.handleEvent(EventType.STARTED);
                }
            }
        });
    }

    @Nullable
    @Override
    public Module getModule(@NonNull String topicId) {
        DependencyProvider dependencies = getContainer();
        if (dependencies == null) {
            return null;
        }

        BaseVariationManager backend = dependencies.getDependency(BaseVariationManager.class);
        EventTracker tracker = dependencies.getDependency(EventTracker.class);
        // Both the variation manager and the event tracker must resolve; a new TopicHandle is made
        // on each call, so separate handles for one topic register their callbacks separately.
        return backend == null || tracker == null ? null : new TopicHandle(topicId, backend, tracker);
    }

    @Nullable
    @Override
    public MetricReporter getMetricReporter() {
        DependencyProvider dependencies = getContainer();
        if (dependencies == null) {
            return null;
        }

        EventTracker tracker = dependencies.getDependency(EventTracker.class);
        AppSettings eventSink = dependencies.getDependency(AppSettings.class);
        // Returns null unless both the tracker and the settings resolve.
        return tracker == null || eventSink == null ? null : new AppEventLogger(tracker, eventSink);
    }

    @Nullable
    @Override
    public PrefsProvider getPreferences() {
        DependencyProvider dependencies = getContainer();
        if (dependencies == null) {
            return null;
        }

        CustomAudienceStore preferences = dependencies.getDependency(CustomAudienceStore.class);
        return preferences == null ? null : new PreferencesFacade(preferences);
    }

    /**
     * A null result makes each public method here do nothing or return null.
     */
    @Nullable
    protected abstract Component getContainer();
}
