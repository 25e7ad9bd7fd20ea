package app.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.model.ActionEvent;
import app.model.GroupEvent;
import app.model.ListEvent;
import app.model.ProviderEvent;
import app.startup.DependencyProvider;
import app.model2.Response;
import app.model2.Verdict;

import clock.ClockModule;
import network.NetworkState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;
import model.AppSettings;
import provider.TopicMetaStore;
import app.remote.model.PageResponse;
import app.remote.model.SizeConfig;
import controller.ControllerCallback;
import controller.TopicCaseFactory;
import q4.SdkIdentity;
import q4.RequestConfig;
import processor.BaseProcessor;

/**
 * Turns the config page into two RequestConfig callbacks, and only on first launch or after an
 * upgrade.
 */
public final class ConfigParser extends BaseProcessor {

    public ConfigParser(@NonNull DependencyProvider provider) {
        super(provider);
    }

    @Override
    public void process(
            @NonNull PageSource source,
            @NonNull ControllerCallback callback
    ) {
        // Any missing dependency ends processing silently, without calling the callback.
        ClockModule clock = provider.getDependency(ClockModule.class);
        if (clock == null) {
            return;
        }
        NetworkState network = provider.getDependency(NetworkState.class);
        if (network == null) {
            return;
        }
        // Only runs on the first launch or after an app upgrade
        boolean isFirstLaunch = clock.isFirstLaunch();
        if (!isFirstLaunch && !clock.isUpgrade()) {
            return;
        }

        Logger2.info(
                "AP_Sdk_Init_Upgrade",
                "Initialize lastAppVersion: '%s', appVersion: '%s', isFirstLaunch = %s",
                clock.getLastAppVersion(),
                network.getAppVersion(),
                isFirstLaunch
        );
        AppSettings settings = provider.getDependency(AppSettings.class);
        if (settings == null) {
            return;
        }
        TopicMetaStore registry = provider.getDependency(TopicMetaStore.class);
        if (registry == null) {
            return;
        }
        PageResponse page = source.get();
        SizeConfig sizeConfig = getSettings(page);
        // Built once and used twice: as interceptors in the first config and to filter actions in
        // the second.
        Map<String, ProviderEvent> topicMap = buildTopicMap(page);
        // Two separate callbacks are sent in this order. The actions travel alone in the second
        // one.
        callback.accept(
                new RequestConfig.RequestConfigBuilder()
                        .setSdkIdentity(buildConfig(page))
                        .setFetchIntervals(sizeConfig)
                        .setTopicEventMetas(buildTopics(page))
                        .setRemovedTopicIds(buildTopicNames(registry, page))
                        .setAppEventMetas(buildEventList(settings, page))
                        .setTopicMetas(new ArrayList<>(topicMap.values()))
                        .build()
        );
        callback.accept(
                new RequestConfig.RequestConfigBuilder()
                        .setTopicCases(buildActions(page, topicMap))
                        .build()
        );
    }

    private SizeConfig getSettings(@NonNull PageResponse page) {
        return page.getSizeConfig();
    }

    /**
     * The map key is an app event name, and the set collects topic names.
     */
    private void addTopicMapping(
            Map<String, Set<String>> tagMap,
            String tagName,
            String topicName
    ) {
        // exclude invalid topic name and tag name
        if (tagMap == null || TextUtils.isEmpty(tagName) || TextUtils.isEmpty(topicName)) {
            return;
        }

        Set<String> topicNameSet = tagMap.get(tagName);
        if (topicNameSet == null) {
            topicNameSet = new HashSet<>();
        }
        topicNameSet.add(topicName);
        // Putting the same set back is harmless; it only matters the first time, when the set is
        // new.
        tagMap.put(tagName, topicNameSet);
    }

    // Build a map from each event name to the names of the topics it belongs to
    @NonNull
    private Map<String, Set<String>> buildEventTopics(
            @NonNull AppSettings appSettings,
            @NonNull PageResponse page
    ) {

        Map<String, Set<String>> tagMap = new HashMap<>();

        // Names of the topics whose status reports success
        Set<String> topicNameSet = new HashSet<>();

        for (Response response : page.getLinks()) {
            String topicName = response.getName();
            Verdict status = response.getTopicType();
            // Only topics with a successful status feed the set given to global events. Failed
            // topics are still mapped through their app events.
            if (status != null && status.isSuccess()) {
                topicNameSet.add(topicName);
            }

            List<String> tagNames = response.getAppEvents();
            if (tagNames != null) {
                for (String tagName : tagNames) {
                    addTopicMapping(tagMap, tagName, topicName);
                }
            }
        }

        // Copied so the settings names can be appended without touching the page's list.
        List<String> globalEvents = new ArrayList<>(page.getTags());

        // Always include the default event names from the app settings
        String source = appSettings.getAppOpenEvent();
        String type = appSettings.getRemoteConfigEvent();
        String value = appSettings.getActiveEvent();
        String label = appSettings.getAppCloseEvent();
        // A settings name is appended only if absent. A null among them is added once and then
        // skipped by the empty check below.
        for (String name : Arrays.asList(source, type, value, label)) {
            if (!globalEvents.contains(name)) {
                globalEvents.add(name);
            }
        }

        // Every global event is mapped to all successful topics
        Set<String> immutableSet = Collections.unmodifiableSet(topicNameSet);

        // All global events share one unmodifiable set instance.
        for (String name : globalEvents) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // A global name replaces any set built from app events, and the warning
            // reports that overwrite. Example: app events map "x" to {A, B}, but "x" is also
            // global and only A succeeded, so "x" ends up mapped to {A}.
            Set<String> old = tagMap.put(name, immutableSet);
            if (old != null) {
                Logger2.warn(
                        "EventName : '%s' is defined in both global app event and topic app event node",
                        name
                );
            }
        }
        return tagMap;
    }

    private List<ListEvent> buildEventList(
            @NonNull AppSettings appSettings,
            @NonNull PageResponse page
    ) {

        List<ListEvent> result = new ArrayList<>();
        Map<String, Set<String>> topics = buildEventTopics(appSettings, page);

        // Iterate through topics map to create ListEvent list
        for (Map.Entry<String, Set<String>> entry : topics.entrySet()) {
            // Each topic set becomes a new list. Order follows HashSet iteration and is not stable
            // between runs.
            result.add(new ListEvent(entry.getKey(), new ArrayList<>(entry.getValue())));
        }
        return result;
    }

    // Topic names known to the registry but absent from the config
    private List<String> buildTopicNames(
            @NonNull TopicMetaStore registry,
            @NonNull PageResponse page
    ) {

        List<String> result = new ArrayList<>();
        List<Response> links = page.getLinks();

        Set<String> topicNameSet = new HashSet<>();

        // With no links the set stays empty, so every registry topic is returned.
        if (links.size() > 0) {
            for (Response response : links) {
                String topicName = response.getName();
                topicNameSet.add(topicName);
            }
        }

        for (ProviderEvent providerEvent : registry.getTopicMetas()) {
            String key = providerEvent.getTopicName();
            if (!topicNameSet.contains(key)) {
                // A topic listed twice in the registry appears twice in the result.
                result.add(providerEvent.getTopicName());
            }
        }

        return result;
    }

    private List<ActionEvent> buildActions(
            @NonNull PageResponse page,
            @NonNull Map<String, ProviderEvent> topicMap
    ) {

        List<Response> links = page.getLinks();

        // page.getLinks() must not be null; every builder here calls size on it or iterates it.
        if (links.size() <= 0) {
            return Collections.emptyList();
        }

        List<ActionEvent> result = new ArrayList<>();

        for (Response response : links) {

            String topicName = response.getName();

            // Skip topics that have no provider entry
            if (topicMap.get(topicName) == null) {
                continue;
            }

            // A null result from TopicCaseFactory.create is dropped.
            ActionEvent internal = TopicCaseFactory.create(topicName, response, true);
            if (internal != null) {
                result.add(internal);
            }
        }

        return result;
    }

    private List<GroupEvent> buildTopics(@NonNull PageResponse page) {

        List<Response> links = page.getLinks();
        if (links.size() <= 0) {
            return Collections.emptyList();
        }
        List<GroupEvent> result = new ArrayList<>();
        for (Response response : links) {
            String topicName = response.getName();
            List<String> permission = response.getTopicEvents();
            // Make sure not to add null to the listeners list
            if (permission == null) {
                permission = Collections.emptyList();
            }
            // Every link yields a group, including links with no status.
            result.add(new GroupEvent(topicName, permission));
        }
        return result;
    }

    private Map<String, ProviderEvent> buildTopicMap(@NonNull PageResponse page) {

        Map<String, ProviderEvent> topicMap = new HashMap<>();
        List<Response> links = page.getLinks();
        if (links.size() <= 0) {
            Logger2.warn("Node 'topics' is missing, please update the SDK config file.");
            // The empty case returns an immutable map, so callers must only read it.
            return Collections.emptyMap();
        }

        for (Response response : links) {
            String topicName = response.getName();
            // The topic name serves as both map key and event key, so a repeated name keeps the
            // last link with a status.
            String topicId = topicName;
            Verdict status = response.getTopicType();
            // Skip if status is missing
            if (status == null) {
                continue;
            }
            topicMap.put(
                    topicId,
                    new ProviderEvent(
                            topicId,
                            status,
                            "",
                            response.getParamConfig()
                    )
            );
        }
        return topicMap;
    }

    private SdkIdentity buildConfig(@NonNull PageResponse page) {
        String jsonId = page.getSlug();

        // Each missing value is logged and replaced with an empty string or 0, so an SdkIdentity is
        // always built.
        if (TextUtils.isEmpty(jsonId)) {
            Logger2.warn("Node 'json_id' is missing, please update the SDK config file.");
            jsonId = "";
        }

        Integer autopilotId = page.getPage();
        if (autopilotId == null) {
            Logger2.warn("Node 'autopilot_id' is missing, please update the SDK config file.");
            autopilotId = 0;
        }

        String appKey = page.getTitle();
        if (TextUtils.isEmpty(appKey)) {
            Logger2.warn("Node 'app_key' is missing, please update the SDK config file.");
            appKey = "";
        }

        return new SdkIdentity(page.getBlockList(), jsonId, autopilotId, appKey);
    }

}
