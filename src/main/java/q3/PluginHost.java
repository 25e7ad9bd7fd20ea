/*
 * Wires one account's config flow. create() collects every dependency that is a ControllerCallback
 * as a consumer and builds a ConfigManager that is handed this host. It then hooks a FOREGROUND
 * fetch to each session start and runs every registered processor over the bundled config page.
 * Config updates come back through accept(), which passes each one to all consumers in the order
 * they were added. handleEvent() turns each event into a fetch, and shutdown() resets the manager.
 */
package q3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appevents.AppEventProvider;
import app.config.ConfigParser;
import app.config.fetch.ConfigManager;
import app.config.fetch.ConfigPlanner;
import app.dispatch.Dispatcher;
import app.model.EventType;
import app.monitor.Telemetry;
import app.rules.RuleFeature;
import cache.EventTracker;
import clock.ClockModule;
import connectivity.NetworkMonitor;
import controller.TopicUpdateInfoStore;
import controller.ControllerCallback;
import events.BaseEventHandler;
import fetch.FetchPolicy;
import model.ContentMetadata;
import model.BundledConfig;
import model.FetchService;
import network.NetworkState;
import processor.BaseProcessor;
import properties.UserPropertiesProvider;
import provider.TopicMetaStore;
import q4.RequestConfig;
import registry.ProviderRegistry;
import resources.TopicEventMetaStore;
import settings.SettingsManager;
import storage.CustomAudienceStore;
import storage.StorageModule;
import topics.TopicModule;
import v4.BaseVariationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's event handler. Each event asks the ConfigManager for a remote config fetch, and
 * every config update, bundled (the ProviderRegistry's processors) or fetched, goes to each module
 * that applies a part of it.
 */
public final class PluginHost extends BaseEventHandler implements ControllerCallback {

    static {
        // The static block runs when the class loads, so a ConfigParser factory is registered
        // before any instance's create() walks ProviderRegistry.getFactories().
        ProviderRegistry.register(new ProviderRegistry.ProviderFactory() {
            @Override
            public BaseProcessor create(@NonNull app.startup.DependencyProvider provider) {
                return new ConfigParser(provider);
            }
        });
    }

    /**
     * Filled only in create(); the order of the addConsumer calls is the order in which accept()
     * delivers.
     */
    private final List<ControllerCallback> consumers = new ArrayList<>();

    /**
     * Set only when create() gets past the null check; handleEvent() and shutdown() dereference
     * it.
     */
    private ConfigManager configManager;

    @Override
    public boolean create() {
        // A missing dependency, or one that is not a ControllerCallback, is skipped here rather
        // than making create() fail.
        addConsumer(getDependency(BaseVariationManager.class));
        addConsumer(getDependency(RuleFeature.class));
        addConsumer(getDependency(TopicModule.class));
        addConsumer(getDependency(TopicUpdateInfoStore.class));
        addConsumer(getDependency(TopicMetaStore.class));
        addConsumer(getDependency(TopicEventMetaStore.class));
        addConsumer(getDependency(AppEventProvider.class));
        addConsumer(getDependency(FetchPolicy.class));
        addConsumer(getDependency(StorageModule.class));
        addConsumer(getDependency(UserPropertiesProvider.class));

        TopicUpdateInfoStore controller = getDependency(TopicUpdateInfoStore.class);
        CustomAudienceStore prefs = getDependency(CustomAudienceStore.class);
        BaseVariationManager variations = getDependency(BaseVariationManager.class);
        EventTracker tracker = getDependency(EventTracker.class);
        FetchPolicy policy = getDependency(FetchPolicy.class);
        FetchService fetchService = getDependency(FetchService.class);
        Telemetry telemetry = getDependency(Telemetry.class);
        SettingsManager settings = getDependency(SettingsManager.class);
        ClockModule clock = getDependency(ClockModule.class);
        // The network state is registered under its base type.
        NetworkState state = getDependency(NetworkState.class);
        // Any other NetworkState becomes null, which makes create() return false below.
        NetworkMonitor network = state instanceof NetworkMonitor ? (NetworkMonitor) state : null;
        ContentMetadata appInfo = getDependency(ContentMetadata.class);
        Dispatcher dispatcher = getDependency(Dispatcher.class);
        BundledConfig bundledConfig = getDependency(BundledConfig.class);
        if (controller == null || prefs == null || variations == null || tracker == null || policy == null
                || fetchService == null || telemetry == null || settings == null || clock == null
                || network == null || appInfo == null || dispatcher == null || bundledConfig == null) {
            // The consumers added above stay registered even on this early return, and
            // configManager stays null.
            return false;
        }
        // The same CustomAudienceStore goes both to the planner and to the manager.
        configManager = new ConfigManager(this, new ConfigPlanner(controller, prefs, variations), tracker,
                prefs, policy, fetchService, telemetry, settings, clock, network, appInfo, dispatcher);
        // Each session start fetches: a fetch needs an active session, so the launch fetch made
        // before the first session is refused.
        telemetry.addSessionStartListener(() -> configManager.fetch(EventType.FOREGROUND));

        // The bundled config, which the processors apply on the first launch and after an upgrade.
        for (ProviderRegistry.ProviderFactory factory : ProviderRegistry.getFactories()) {
            // The method reference delays reading the bundled page until the processor calls
            // get(). This host is the callback, so the processor's updates reach the consumers
            // through accept().
            factory.create(this).process(bundledConfig::getPageResponse, this);
        }
        return true;
    }

    private void addConsumer(@Nullable Object module) {
        // instanceof is false for null, so a missing dependency is dropped without error.
        if (module instanceof ControllerCallback) {
            consumers.add((ControllerCallback) module);
        }
    }

    @Override
    public void accept(@NonNull RequestConfig config) {
        // Delivery is synchronous and in order; an exception thrown by one consumer stops delivery
        // to the ones after it.
        for (ControllerCallback consumer : consumers) {
            consumer.accept(config);
        }
    }

    @Override
    public void handleEvent(@NonNull EventType eventType) {
        // Relies on a create() that returned true, since that is where configManager is set.
        configManager.fetch(eventType);
    }

    @Override
    public void shutdown() {
        configManager.reset();
    }
}
