package facade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import app.init.SettingsProvider;

import app.config2.ConfigStatus;

import app.model.EventType;

import events.BaseEventHandler;

import app.platform.AppExecutors;

import component.Component;
import component.ComponentManager;

import properties.UserProperties;
import properties.UserPropertiesProvider;

/**
 * Collects settings in a Draft and writes nothing to the store until apply().
 */
public class ProfileEditor implements SettingsProvider.SettingsEditor {

    @NonNull
    private final UserProperties store;
    @NonNull
    private final ComponentManager config;
    private final Draft pending;

    ProfileEditor(@NonNull UserPropertiesProvider store, @NonNull ComponentManager config) {
        // Each ProfileEditor opens its own UserProperties editor, so separate editors never share pending
        // writes.
        this.store = store.edit();
        this.config = config;
        this.pending = new Draft();
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putAfId(@NonNull String token) {
        // Stored as the draft token; a later call overwrites the earlier one.
        pending.token = token;
        return this;
    }

    @Override
    public void apply() {
        //noinspection Convert2Lambda
        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only fields that were set are written; null means leave the stored value as it
                // is.
                if (pending.mode != null) store.setGdprConsentStatus(pending.mode);
                if (pending.key != null) store.setCustomerUserId(pending.key);
                if (pending.title != null) store.setOaid(pending.title);
                if (pending.body != null) store.setAndroidId(pending.body);
                if (pending.subject != null) store.setCustomerUserIdV2(pending.subject);
                if (pending.token != null) store.setAfId(pending.token);
                // Tags are written only when both the name and the set were supplied together
                // through putImei.
                if (pending.tagName != null && pending.tags != null)
                    store.setImei(pending.tagName, pending.tags);
                boolean wasApplied = store.apply();

                // Containers are notified only if the store reports that the write was applied.
                if (wasApplied) {
                    var containers = config.getComponents();
                    // The loop variable shadows the config field, so inside this loop config is a
                    // Component.
                    for (Component config : containers) {
                        BaseEventHandler handler = config.getDependency(BaseEventHandler.class);
                        // Containers without a BaseEventHandler are skipped silently.
                        if (handler != null) handler.handleEvent(EventType.SETTINGS_CHANGED);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putCustomerUserId(@NonNull String key) {
        // The argument is stored in draft.key and later written with setCustomerUserId.
        pending.key = key;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putCustomerUserIdV2(@NonNull String subject) {
        // The argument is stored in draft.subject and later written with setCustomerUserIdV2.
        pending.subject = subject;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putGdprState(boolean enabled) {
        // Any call fixes the mode, so apply writes STATE_B (granted) or STATE_C (denied) from then on.
        pending.mode = enabled ? ConfigStatus.STATE_B : ConfigStatus.STATE_C;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putAndroidId(@NonNull String body) {
        // The argument is stored in draft.body and later written with setAndroidId.
        pending.body = body;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putOaid(@NonNull String title) {
        // The argument is stored in draft.title and later written with setOaid.
        pending.title = title;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putImei(@NonNull String tagName, @NonNull Set<String> tags) {
        pending.tagName = tagName;
        pending.tags = tags;
        return this;
    }

    /**
     * Pending values; null marks a field that was never set and is skipped by apply.
     */
    static class Draft {

        @Nullable
        String token;
        @Nullable
        ConfigStatus mode;
        @Nullable
        String key;
        @Nullable
        String title;
        @Nullable
        String subject;
        @Nullable
        String body;
        @Nullable
        Set<String> tags;
        @Nullable
        String tagName;
    }
}
