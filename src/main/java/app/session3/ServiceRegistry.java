/*
 * Builds the fixed table of lookup types and implementation types that BaseRouter.loadModules
 * merges with its other mappings, filters by process and instantiates with no-arg constructors.
 * Each pair is added in its own try block, so a class missing at runtime drops only that pair
 * while the others still register. A new map is built on each call. No key appears twice, so no
 * pair here replaces another.
 */
package app.session3;

import app.appevents.AppEventProvider;
import app.appevents.AppEventsModule;
import app.cache.CacheConfigPlugin;
import app.dispatch.Dispatcher;
import app.dispatch.DispatcherImpl;
import app.items.ItemController;
import app.message.MessageProvider;
import app.monitor.Telemetry;
import app.property.PropertyStore;
import app.rules.RemoteRuleFeature;
import app.rules.RuleFeature;
import app.session.SessionTracker;
import app.startup.Dependency;
import app.storage2.ConfigStore;
import app.sync.SyncTask;
import app.sync.SyncTaskImpl;
import app.userprops.UserPropertiesModule;
import app.variation.VariationManager;
import events.BaseEventHandler;
import events.EventStore;
import events.EventStoreImpl;
import provider.TopicMetaStore;
import repository.TopicMetaProvider;
import resources.TopicEventMetaStore;
import resources.CacheProvider;

import network.NetworkState;
import clock.ClockModule;
import experiments.ExperimentProvider;
import connectivity.NetworkMonitor;
import storage.StorageModule;
import storage.StorageModuleImpl;
import analytics.AnalyticsProvider;
import analytics.AnalyticsProviderImpl;
import q3.PluginHost;
import topics.TopicModule;
import cache.EventTracker;
import maintenance.EventTrackerModule;
import remoteconfig.RemoteConfigModule;
import settings.SettingsManager;
import storage.CustomAudienceStore;
import v4.BaseVariationManager;
import properties.UserPropertiesProvider;
import options.SettingsModule;
import controller.TopicUpdateInfoStore;
import fetch.FetchPolicy;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {

    /**
     * Only pairs whose key type fits the process survive loadModules: BaseDependency keys in the
     * main process and Module keys elsewhere. An entry can therefore have no effect in a given
     * process.
     */
    public static final Map<Class<? extends Dependency>, Class<? extends Dependency>> getModules() {
        Map<Class<? extends Dependency>, Class<? extends Dependency>> s = new HashMap<>();
        try {
            // Resolving either class literal can throw NoClassDefFoundError before put runs, so
            // the map never holds half of a pair.
            s.put(TopicEventMetaStore.class, CacheProvider.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(FetchPolicy.class, CacheConfigPlugin.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(AppEventProvider.class, AppEventsModule.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(StorageModule.class, StorageModuleImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(AnalyticsProvider.class, AnalyticsProviderImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(TopicMetaStore.class, TopicMetaProvider.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(TopicModule.class, MessageProvider.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(RuleFeature.class, RemoteRuleFeature.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(TopicUpdateInfoStore.class, ItemController.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(RemoteConfigModule.class, ExperimentProvider.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            // Listing order does not matter: the result is a HashMap, and BaseRouter iterates its
            // own HashMap, so modules are not set up in this order.
            s.put(SyncTask.class, SyncTaskImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(ClockModule.class, ConfigStore.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(NetworkState.class, NetworkMonitor.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(Dispatcher.class, DispatcherImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(EventStore.class, EventStoreImpl.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(UserPropertiesProvider.class, UserPropertiesModule.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(Telemetry.class, SessionTracker.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(SettingsManager.class, SettingsModule.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(BaseEventHandler.class, PluginHost.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(BaseVariationManager.class, VariationManager.class);
        } catch (NoClassDefFoundError ignored) {
        }
        try {
            s.put(CustomAudienceStore.class, PropertyStore.class);
        } catch (NoClassDefFoundError ignored) {
        }
        // A pair dropped by its catch block leaves getModule returning null for that key.
        try {
            s.put(EventTracker.class, EventTrackerModule.class);
        } catch (NoClassDefFoundError ignored) {
        }
        // If every class is missing, an empty map is returned and adds no modules.
        return s;
    }

}
