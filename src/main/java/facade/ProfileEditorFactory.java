/*
 * Each edit call builds a new ProfileEditor with its own Draft and UserProperties editor, so
 * values put on one editor are not seen by another. All editors share the provider and
 * ComponentManager given here.
 */
package facade;

import androidx.annotation.NonNull;

import app.init.SettingsProvider;

import component.ComponentManager;

import properties.UserPropertiesProvider;

/**
 * Hands out ProfileEditor instances bound to one UserPropertiesProvider and ComponentManager.
 */
public final class ProfileEditorFactory implements SettingsProvider {

    @NonNull
    private final UserPropertiesProvider store;
    @NonNull
    private final ComponentManager components;

    public ProfileEditorFactory(@NonNull UserPropertiesProvider store, @NonNull ComponentManager components) {
        this.store = store;
        this.components = components;
    }

    @Override
    public SettingsProvider.SettingsEditor edit() {
        return new ProfileEditor(store, components);
    }
}
