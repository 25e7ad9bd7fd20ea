package facade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import app.init.SettingsProvider;

import app.config2.ConfigStatus;

import app.model.EventKind;

import events.BaseEventHandler;

import logging.MainThread2;

import service.Repository;
import service.ServiceContainer;

import settings.ConfigEditor;
import settings.ConfigStore;

/**
 * Collects settings in a Draft and writes nothing to the store until apply().
 */
public class ProfileEditor implements SettingsProvider.SettingsEditor {

    @NonNull
    private final ConfigEditor store;
    @NonNull
    private final Repository config;
    private final Draft pending;

    ProfileEditor(@NonNull ConfigStore store, @NonNull Repository config) {
        // Each ProfileEditor opens its own ConfigEditor, so separate editors never share pending
        // writes.
        this.store = store.openEditor();
        this.config = config;
        this.pending = new Draft();
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor remove(@NonNull String token) {
        // Stored as the draft token; a later call overwrites the earlier one.
        pending.token = token;
        return this;
    }

    @Override
    public void apply() {
        //noinspection Convert2Lambda
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only fields that were set are written; null means leave the stored value as it
                // is.
                if (pending.mode != null) store.setState(pending.mode);
                if (pending.key != null) store.setKey(pending.key);
                if (pending.title != null) store.setTitle(pending.title);
                if (pending.body != null) store.setBody(pending.body);
                if (pending.subject != null) store.setSubject(pending.subject);
                if (pending.token != null) store.setToken(pending.token);
                // Tags are written only when both the name and the set were supplied together
                // through putStringSet.
                if (pending.tagName != null && pending.tags != null)
                    store.setTags(pending.tagName, pending.tags);
                boolean wasApplied = store.apply();

                // Containers are notified only if the store reports that the write was applied.
                if (wasApplied) {
                    var containers = config.getContainers();
                    // The loop variable shadows the config field, so inside this loop config is a
                    // ServiceContainer.
                    for (ServiceContainer config : containers) {
                        BaseEventHandler handler = config.getDependency(BaseEventHandler.class);
                        // Containers without a BaseEventHandler are skipped silently.
                        if (handler != null) handler.handleEvent(EventKind.SETTINGS_CHANGED);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putUrl(@NonNull String key) {
        // The argument is stored in draft.key and later written with setKey.
        pending.key = key;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putToken(@NonNull String subject) {
        // The argument is stored in draft.subject and later written with setSubject.
        pending.subject = subject;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putEnabled(boolean enabled) {
        // Any call fixes the mode, so apply writes ENABLED or DISABLED from then on.
        pending.mode = enabled ? ConfigStatus.ENABLED : ConfigStatus.DISABLED;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putName(@NonNull String body) {
        // The argument is stored in draft.body and later written with setBody.
        pending.body = body;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putKey(@NonNull String title) {
        // The argument is stored in draft.title and later written with setTitle.
        pending.title = title;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putStringSet(@NonNull String tagName, @NonNull Set<String> tags) {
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
