package app.property;

import androidx.annotation.NonNull;

import clock.ClockModule;
import events.BaseEventHandler;
import model.ContentMetadata;
import settings.SettingsManager;
import storage.CustomAudienceStore;
import userproperty.UserProperties;
import app.config2.ValueSource;

/**
 * Owns the account's custom-audience editor, which checks values against the definitions of the
 * stored config, and the request values (ConfigCache).
 */
public final class PropertyStore extends CustomAudienceStore {

    private SettingsManager settings;
    private ClockModule clock;
    private model.PreferenceStore localPrefs;
    private prefs.PreferenceStore remotePrefs;
    private ContentMetadata defaults;

    @Override
    public boolean create() {
        settings = getDependency(SettingsManager.class);
        clock = getDependency(ClockModule.class);
        localPrefs = getDependency(model.PreferenceStore.class);
        remotePrefs = getDependency(prefs.PreferenceStore.class);
        defaults = getDependency(ContentMetadata.class);
        return settings != null && clock != null && localPrefs != null && remotePrefs != null && defaults != null;
    }

    @NonNull
    @Override
    public UserProperties openEditor() {
        // The handler is looked up per editor: it may be set up after this store.
        return new UserPropertyEditor(settings, getDependency(BaseEventHandler.class), clock.getContentBlocks());
    }

    @NonNull
    @Override
    public ValueSource getValueSource() {
        return new ConfigCache(localPrefs, remotePrefs, settings, defaults);
    }

    @Override
    public void shutdown() {
    }
}
