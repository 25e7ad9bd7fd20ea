/*
 * Builds two fresh lookup tables on each call: one maps repository types to the classes that
 * implement them, and one maps dependency types to their implementations. Each entry is added in
 * its own try block that swallows NoClassDefFoundError. A class that cannot be loaded at runtime
 * therefore drops only that pair, and the rest of the table is still returned. Callers receive a
 * mutable HashMap and may get fewer entries than are listed here.
 */
package app.session3;

import java.util.HashMap;
import java.util.Map;

import app.autopilot.PrefsKeys;
import app.autopilot.AppEventNames;
import app.autopilot.AutoPilotClient;
import app.autopilot.AutoPilotPrefs;
import app.autopilot.ContentMetadataService;
import app.autopilot.LocalConfigService;
import app.autopilot.UserPropertyStore;
import app.event.store.AppEventMetaStore;
import app.event.store.DefaultTopicEventMetaStore;
import app.event.store.EventModel;
import app.event.store.LocalLifeTopicEventMetaStore;
import app.event.store.TopicEventMetaModelImpl;
import app.event.store.TopicMetaModelImpl;
import app.startup.Dependency;
import app.startup.Repository;
import app.storage.CurrentCaseDatabase;
import app.storage.CurrentCaseModel;
import app.storage.NewUserEventModel;
import app.storage.TopicUpdateInfoModel;
import model.AccountProfile;
import locallife.LocalLifeTopicRepository;
import model.AppSettings;
import model.ContentMetadata;
import model.BundledConfig;
import model.FetchService;
import model.TopicEventMetaModel;
import model.TopicMetaModel;
import prefs.PreferenceStore;
import repository.AppEventMetaRepository;
import repository.AvailableCaseModelBase;
import repository.CurrentCaseModelBase;
import repository.DefaultTopicRepository;
import repository.EventModelBase;
import repository.EventRepository;
import repository.ItemRepository;

class ServiceMappings {

    /**
     * Every key is a distinct class, so no entry overwrites another, and the returned map holds at
     * most ten entries.
     */
    static final Map<Class<? extends Repository>, Class<? extends Repository>> getHandlerMappings() {
        Map<Class<? extends Repository>, Class<? extends Repository>> mappings = new HashMap<>();
        try {
            // Resolving either class literal may throw if that class is absent at runtime.
            // Catching the error per entry keeps one missing class from emptying the whole table.
            mappings.put(LocalLifeTopicRepository.class, LocalLifeTopicEventMetaStore.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(EventRepository.class, EventModel.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(DefaultTopicRepository.class, DefaultTopicEventMetaStore.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(TopicMetaModel.class, TopicMetaModelImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(AppEventMetaRepository.class, AppEventMetaStore.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(TopicEventMetaModel.class, TopicEventMetaModelImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(CurrentCaseModelBase.class, CurrentCaseModel.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(ItemRepository.class, TopicUpdateInfoModel.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(AvailableCaseModelBase.class, CurrentCaseDatabase.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(EventModelBase.class, NewUserEventModel.class);
        } catch (NoClassDefFoundError ignored) {
        }


        // An empty map is returned, not null, if every entry failed.
        return mappings;
    }

    /**
     * Built the same way as the repository table, and holds at most seven entries.
     */
    static final Map<Class<? extends Dependency>, Class<? extends Dependency>> getProviderMappings() {
        Map<Class<? extends Dependency>, Class<? extends Dependency>> mappings = new HashMap<>();

        try {
            mappings.put(AccountProfile.class, PrefsKeys.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(BundledConfig.class, LocalConfigService.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(ContentMetadata.class, ContentMetadataService.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(AppSettings.class, AppEventNames.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(PreferenceStore.class, UserPropertyStore.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            mappings.put(FetchService.class, AutoPilotClient.class);
        } catch (NoClassDefFoundError ignored) {
        }

        try {
            // The fully qualified model.PreferenceStore is a different key from the imported
            // prefs.PreferenceStore above, so both entries coexist.
            mappings.put(model.PreferenceStore.class, AutoPilotPrefs.class);
        } catch (NoClassDefFoundError ignored) {
        }

        // Each call returns a new map, so changes a caller makes never reach other callers.
        return mappings;
    }
}
