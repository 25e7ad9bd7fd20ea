/*
 * Per-topic module handle that reads topic configuration from the variation manager, records topic
 * events, and forwards change notifications to one registered callback. getConfig turns two core
 * types into their public facade wrappers and passes other classes straight to the manager. The
 * handle stays registered as a manager listener only while a callback is set, and a lock shared
 * with onChanged guards that callback.
 */
package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.facade.ApMembers;
import com.briverex.alliance.facade.ApResource;

import app.init.Module;
import app.init.ModuleStatus;
import facade.VariationStatus;
import logging.Logger2;
import app.platform.AppExecutors;
import cache.EventTracker;
import cache.TrackedEvent;
import flags.VariationFlagsApi;
import v4.BaseVariationManager;
import v4.VariationListener;

/**
 * This class represents a contract to topics management system activity:
 * 1) Listening topic settings
 * 2) Tracking user events
 */
public class TopicHandle extends VariationListener implements Module {

    @NonNull
    private final BaseVariationManager backend;

    @NonNull
    private final EventTracker eventSink;

    @NonNull
    private final Object lock = new Object();

    @Nullable
    private ModuleCallback listener;

    /**
     * topicId goes to the listener superclass, and getTopicId supplies it for every lookup and
     * event.
     */
    TopicHandle(@NonNull String topicId, @NonNull BaseVariationManager backend, @NonNull EventTracker eventSink) {
        super(topicId);
        this.backend = backend;
        this.eventSink = eventSink;
    }

    @Override
    public void putMetric(@NonNull final String eventName, @Nullable final Double value) {
        // Tracking runs on the main thread; the log line leaves out the value when it is null.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    Logger2.log("AP_App_Event", "Try to log topic event, topicId = '%s', eventName = '%s', value = '%s'", getTopicId(), eventName, value);
                } else {
                    Logger2.log("AP_App_Event", "Try to log topic event, topicId = '%s', eventName = '%s'", getTopicId(), eventName);
                }

                eventSink.track(TrackedEvent.forTopic(getTopicId(), eventName)
                        .value(value)
                        .build());
            }
        });
    }

    @Nullable
    @Override
    public <T> T getConfig(@NonNull String key, Class<T> clazz) {
        T variation;
        // Class matching is exact: a request for ApMembers fetches the core member type and wraps
        // it in a facade MembersImpl, and ApResource is handled the same way with ApResourceImpl.
        if (clazz.equals(ApMembers.class)) {
            com.briverex.alliance.core.def.ApMembers members = backend.getVariable(getTopicId(), key, com.briverex.alliance.core.def.ApMembers.class);
            if (members == null) {
                return null;
            }
            variation = (T) new MembersImpl(members);

        } else if (clazz.equals(ApResource.class)) {
            com.briverex.alliance.module.base.ApResource resource = backend.getVariable(getTopicId(), key, com.briverex.alliance.module.base.ApResource.class);
            if (resource == null) {
                return null;
            }
            variation = (T) new ApResourceImpl(resource);
        } else {
            variation = backend.getVariable(getTopicId(), key, clazz);
            if (variation == null) {
                return null;
            }
        }
        return variation;
    }

    @Override
    public void setCallback(@Nullable ModuleCallback callback) {
        synchronized (lock) {
            // Setting the same callback again is ignored. Going from none to some adds this handle
            // as a listener, going from some to none removes it, and replacing one callback with
            // another keeps the existing registration.
            if (listener == callback) {
                return;
            }

            if (listener == null) {
                backend.addListener(this);
            } else if (callback == null) {
                backend.removeListener(this);
            }
            listener = callback;
        }
    }

    @Override
    public void onChanged() {
        synchronized (lock) {
            // This runs under the same lock as setCallback, so once setCallback(null) returns, the
            // removed callback is not invoked.
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    @Nullable
    @Override
    public ModuleStatus getStatus() {
        final VariationFlagsApi flags = backend.getVariationFlags(getTopicId());
        // Null when the manager has no flags for this topic.
        return flags == null ? null : new VariationStatus(flags);
    }
}
