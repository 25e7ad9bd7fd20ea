package facade;

import androidx.annotation.NonNull;

import app.init.SettingsProvider;

import service.Repository;

import settings.ConfigStore;

/**
 * Hands out ProfileEditor instances bound to one ConfigStore and Repository.
 */
public final class ProfileEditorFactory implements SettingsProvider {

    @NonNull
    private final ConfigStore store;
    @NonNull
    private final Repository config;

    public ProfileEditorFactory(@NonNull ConfigStore store, @NonNull Repository config) {
        this.store = store;
        this.config = config;
    }

    @Override
    public SettingsProvider.SettingsEditor edit() {
        // Every call returns a new editor with an empty Draft, so edits from different calls never
        // mix.
        return new ProfileEditor(store, config);
    }
}
