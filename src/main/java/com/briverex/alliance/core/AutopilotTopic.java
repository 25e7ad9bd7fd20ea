/*
 * Gives one topic's typed config reads, value events, status lookup and a single fetched-callback
 * slot, each done by calling the content provider at AutopilotProvider.createContentUri with a
 * method name and an extras bundle. The account id goes into those extras only when it is
 * non-empty. setOnFetchedListener keeps the topic's listener in step with both TopicRegistry and
 * the provider-side listener, and the registry reads it back through getListener. Typed getters
 * return the caller's default when the provider's reply lacks the value.
 */
package com.briverex.alliance.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autopilot.Status;
import com.briverex.alliance.session.ContentProviderUtils;
import logging.Logger2;

public class AutopilotTopic implements autopilot.AutopilotTopic {

    @NonNull
    protected final Context context;
    @Nullable
    protected final String accountId;
    /**
     * Guards only the listener transitions in setOnFetchedListener, so two threads cannot both
     * register or both unregister.
     */
    private final Object lock = new Object();
    @NonNull
    private final String topicId;
    @NonNull
    private final TopicRegistry registry;
    @Nullable
    private Callback listener;

    AutopilotTopic(
            @NonNull Context context,
            @NonNull String topicId,
            @Nullable String accountId,
            @NonNull TopicRegistry registry
    ) {
        this.context = context;
        this.topicId = topicId;
        this.registry = registry;
        this.accountId = accountId;
    }

    /**
     * Sends an AutopilotConfig carrying topic, key and expected class; every getter then reads the
     * answer from the reply under the same "EXTRA_KEY_TOPIC_CONFIG" key it was sent under.
     */
    @NonNull
    private Bundle fetchConfigBundle(@NonNull AutopilotConfig config) {
        Bundle extra = new Bundle();
        if (!TextUtils.isEmpty(accountId)) {
            extra.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
        extra.putParcelable("EXTRA_KEY_TOPIC_CONFIG", config);
        return ContentProviderUtils.call(
                context,
                AutopilotProvider.createContentUri(context),
                "CALL_GET_TOPIC_CONFIG",
                null,
                extra
        );
    }

    /**
     * isAdd true asks the provider to add a change listener for this topic and account, false asks
     * it to remove one.
     */
    private void updateConfigChangeListener(boolean isAdd) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        if (!TextUtils.isEmpty(accountId)) {
            bundle.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
        bundle.putBoolean("EXTRA_KEY_IS_ADD", isAdd);
        ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context),
                "CALL_UPDATE_CONFIG_CHANGE_LISTENER",
                null, bundle);
    }

    @Override
    public void putDouble(@NonNull String key, @Nullable Double property) {
        // topicId is non-null by contract but may still be empty; then no event is sent and only
        // an error is logged.
        if (TextUtils.isEmpty(topicId)) {
            Logger2.error("topicID must not be null.");
            return;
        }
        logEvent(AutopilotEvent.newBuilder(topicId, key).value(property).build());
    }

    @Override
    public void remove(@NonNull String key) {
        // Removal is a value event whose value is null, so it passes the same empty-topic check as
        // putDouble.
        putDouble(key, null);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        Bundle resultBundle = fetchConfigBundle(
                new AutopilotConfig(topicId, key, Boolean.class)
        );
        return resultBundle.getBoolean("EXTRA_KEY_TOPIC_CONFIG", defaultValue);
    }

    @Override
    public double getDouble(@NonNull String key, double defaultValue) {
        Bundle resultBundle = fetchConfigBundle(
                new AutopilotConfig(topicId, key, Double.class)
        );
        return resultBundle.getDouble("EXTRA_KEY_TOPIC_CONFIG", defaultValue);
    }

    @Override
    public void setOnFetchedListener(Callback callback) {
        synchronized (lock) {
            // The same callback again, including null to null, returns early, so nothing is
            // registered twice.
            if (listener == callback) {
                return;
            }
            // Transitions: null to non-null registers, non-null to null unregisters, and one
            // non-null callback to another only swaps the field while the registration stays.
            if (listener == null) {
                // register
                registry.register(this);
                updateConfigChangeListener(true);
            } else if (callback == null) {
                // unregister
                registry.unregister(this);
                updateConfigChangeListener(false);
            }
            listener = callback;
        }
    }

    @Nullable
    @Override
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        Bundle resultBundle = fetchConfigBundle(
                new AutopilotConfig(topicId, key, String.class)
        );
        return resultBundle.getString("EXTRA_KEY_TOPIC_CONFIG", defaultValue);
    }

    /**
     * Reads the field without the lock, relying on main-thread callers.
     */
    @MainThread
    Callback getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Status getStatus() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(accountId)) {
            bundle.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        Bundle result = ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context),
                "CALL_GET_TOPIC_STATUS", null, bundle);
        // The class loader must be set before getParcelable so the bundle can rebuild a
        // TopicStatusImpl from the parcel.
        result.setClassLoader(TopicStatusImpl.class.getClassLoader());
        TopicStatusImpl status = result.getParcelable("CALL_GET_TOPIC_STATUS");
        // A missing status falls back to TopicStatusImpl.DEFAULT, so getStatus never returns null.
        if (status == null) {
            Logger2.error("getStatus return invalid value, topicId = '%s'", topicId);
            status = TopicStatusImpl.DEFAULT;
        }
        return status;
    }

    @NonNull
    String getTopicId() {
        return topicId;
    }

    protected void logEvent(AutopilotEvent event) {
        // A null event is dropped without calling the provider.
        if (event == null) {
            return;
        }
        Bundle eventExtra = new Bundle();
        eventExtra.putParcelable("EXTRA_KEY_EVENT", event);
        if (!TextUtils.isEmpty(accountId)) {
            eventExtra.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
        ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context),
                "CALL_LOG_EVENT", null, eventExtra);
    }

}
