/*
 * Resolves topic variables by merging the remote config with the default config, and tracks both
 * fetches and variable reads. accept takes a fetched RequestConfig and compares its topic cases
 * with the stored remote config before updating that store. It then notifies listeners of enabled
 * topics that now have a config. getVariable and getVariationFlags both build a Variation through
 * getVariation. getVariable also posts tracking and current-case storage to the main thread. The
 * listener list is shared across threads and is guarded by lock.
 */
package app.variation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.model.FlagEvent;
import app.model.ProviderEvent;
import app.model.TimedEvent;
import app.remote.model.Link;

import clock.ClockModule;
import data.variation.VariationResolver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import storage.StorageModule;
import app.config.json.CollectionUtils;
import logging.Logger2;
import app.platform.AppExecutors;
import model.AppSettings;
import controller.ControllerCallback;
import provider.TopicMetaStore;
import q4.RequestConfig;
import topics.TopicModule;
import cache.EventTracker;
import cache.TrackedEvent;
import flags.VariationFlagsApi;
import remoteconfig.RemoteConfigModule;
import settings.SettingsManager;
import v4.BaseVariationManager;
import topicdata.Variation;
import data.norsatec.NorsaTecBuilder;
import v4.VariationListener;
import controller.TopicUpdateInfoStore;
import tracking.VariationTracker;

public class VariationManager extends BaseVariationManager
        implements ControllerCallback {
    private final Object lock = new Object();
    /**
     * Every access to this list is made while holding lock.
     */
    private List<VariationListener> listeners = new LinkedList<>();

    private VariationTracker variationTracker;
    private VariationResolver variationResolver;

    private RemoteConfigModule remoteConfig;
    private StorageModule defaultConfig;
    private TopicMetaStore topicRegistry;
    private TopicModule caseStore;
    private EventTracker eventTracker;
    private TopicUpdateInfoStore storage;
    private AppSettings userInfo;
    private ClockModule clock;
    private SettingsManager settings;

    /**
     * Dependencies are fetched in order, and the first missing one returns false at once. That
     * leaves later fields and the tracker and resolver unset, so the other methods assume create
     * returned true.
     */
    @Override
    public boolean create() {
        if ((remoteConfig = getDependency(RemoteConfigModule.class)) == null) return false;
        if ((defaultConfig = getDependency(StorageModule.class)) == null) return false;
        if ((topicRegistry = getDependency(TopicMetaStore.class)) == null) return false;
        if ((caseStore = getDependency(TopicModule.class)) == null) return false;
        if ((eventTracker = getDependency(EventTracker.class)) == null) return false;
        if ((settings = getDependency(SettingsManager.class)) == null) return false;
        if ((storage = getDependency(TopicUpdateInfoStore.class)) == null) return false;
        if ((userInfo = getDependency(AppSettings.class)) == null) return false;
        if ((clock = getDependency(ClockModule.class)) == null) return false;

        variationTracker = new VariationTracker(this);
        variationResolver = new VariationResolver();
        return true;
    }

    /**
     * Measures from the later of the last fetch and the last cache hit. For example, a fetch at
     * 10,000 ms, a hit at 25,000 and a current time of 40,000 give 15.0; without a later hit the
     * result is 30.0. If no fetch time is recorded, it returns 0.0.
     */
    private double getSecondsSinceFetch() {
        Long fetchTimeMillis = settings.getLastFetchTime();
        if (fetchTimeMillis == null) return 0.0;

        long elapsedTimeMillis;

        Long lastCacheHitTimeMillis = clock.getLastCacheHitTime();
        if (lastCacheHitTimeMillis != null && lastCacheHitTimeMillis > fetchTimeMillis) {
            elapsedTimeMillis = System.currentTimeMillis() - lastCacheHitTimeMillis;
        } else {
            elapsedTimeMillis = System.currentTimeMillis() - fetchTimeMillis;
        }
        return elapsedTimeMillis / 1000.0;
    }

    // A remote config is only used together with the topic's default case; without the default there is no variation.
    @Nullable
    private Variation getVariation(@NonNull final String topicName) {
        // The topic must be registered; an unknown topic gets no variation even if it has config.
        ProviderEvent provider = topicRegistry.findTopicMeta(topicName);
        if (provider == null) {
            Logger2.error("getVariation error: topic '%s' is not found.", topicName);
            return null;
        }
        // If there is no remote config, the default config is used unchanged; otherwise the
        // default case's variations are merged into the remote event.
        ActionEvent event = remoteConfig.getConfig(topicName);
        if (event == null) {
            event = defaultConfig.getDefaultConfig(topicName);
        } else {
            ActionEvent defaultCase = defaultConfig.getDefaultConfig(topicName);
            if (defaultCase != null) {
                event = new NorsaTecBuilder(event)
                        .setDefaults(defaultCase.getVariations())
                        .build();
            } else {
                event = null;
            }
        }
        if (event == null) {
            Logger2.error("getVariation error: default case of topic '%s' not found.", topicName);
            return null;
        }
        // A null or true new-user flag only logs a warning; the variation is still built and
        // returned.
        Boolean firstLaunch = settings.getNewUser();
        if (firstLaunch == null || firstLaunch) {
            Logger2.warn("AP_App_Variation",
                    "Topic: '%s' gets variation before the SDK successfully fetched the remote config.",
                    topicName);
        }
        // caseStore supplies the topic's currently stored case, which getVariable compares against
        // the value read.
        return new Variation(event, provider, caseStore.get(topicName));
    }

    /**
     * Looks only at enabled topics whose meta reports success. It stops at the first changed case
     * id, so at most one refresh is posted. Because accept calls this before remoteConfig.update,
     * the comparison is against the previous config.
     */
    private void refreshIfChanged(@NonNull List<ActionEvent> configs) {
        boolean shouldRefresh = false;
        for (ActionEvent cachedConfig : configs) {
            if (!cachedConfig.isEnabled()) continue;
            ProviderEvent provider = topicRegistry.findTopicMeta(cachedConfig.getId());
            if (provider == null || !provider.getTopicType().isSuccess()) continue;
            if (isVariationChanged(cachedConfig, remoteConfig.getConfig(cachedConfig.getId()))) {
                shouldRefresh = true;
                break;
            }
        }
        if (shouldRefresh) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    eventTracker.refresh();
                }
            });
        }
    }

    /**
     * One enabled topic from the result that has no entry in the not-yet-updated remote config is
     * enough to post a single report. The report's value is the seconds since fetch, computed when
     * the main-thread task runs.
     */
    private void reportMissingTopics(@NonNull List<ActionEvent> cachedConfigs) {
        boolean reportNeeded = false;
        for (ActionEvent cachedConfig : cachedConfigs) {
            if (!cachedConfig.isEnabled()) continue;
            ActionEvent networkConfig = remoteConfig.getConfig(cachedConfig.getId());
            if (networkConfig == null) {
                reportNeeded = true;
                break;
            }
        }
        if (reportNeeded) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    eventTracker.reportMissing(TrackedEvent.forEvent(userInfo.getRemoteConfigEvent())
                            .value(getSecondsSinceFetch())
                            .build());
                }
            });
        }
    }

    /**
     * The same reference, including both null, gives false, and exactly one null gives true.
     * Otherwise case ids are compared, so "A" and "B" count as changed. oldEvent's case id must
     * not be null.
     */
    private static boolean isVariationChanged(
            @Nullable ActionEvent oldEvent,
            @Nullable ActionEvent newEvent
    ) {
        if (oldEvent == newEvent) return false;
        if (oldEvent == null || newEvent == null) return true;
        return !oldEvent.getCaseId().equals(newEvent.getCaseId());
    }

    /**
     * An empty list returns before taking the lock. Iterating a copy lets listeners add or remove
     * listeners during onChanged, since the lock is reentrant for the same thread.
     */
    private void notifyListeners(@NonNull List<String> changedTopics) {
        if (changedTopics.size() == 0) return;
        synchronized (lock) {
            List<VariationListener> clonedListeners = new ArrayList<>(listeners);
            for (VariationListener listener : clonedListeners) {
                if (changedTopics.contains(listener.getTopicId())) {
                    listener.onChanged();
                }
            }
        }
    }

    @Override
    public void clearListeners() {
        synchronized (lock) {
            listeners.clear();
        }
    }

    @Override
    public void accept(@NonNull RequestConfig result) {
        final List<ActionEvent> cachedConfigs = result.getTopicCases();
        // With no topic cases, only the store is updated: there is no tracking, no report, no
        // refresh and no listener notification.
        if (CollectionUtils.isEmpty(cachedConfigs)) {
            remoteConfig.update(result);
            return;
        }
        variationTracker.onConfigsFetched(cachedConfigs);
        reportMissingTopics(cachedConfigs);
        refreshIfChanged(cachedConfigs);

        // After this update getConfig reflects the new result, so the loop below notifies only
        // enabled topics that are now present.
        remoteConfig.update(result);

        List<String> topicsToNotify = new ArrayList<>();
        for (ActionEvent cachedConfig : cachedConfigs) {
            if (!cachedConfig.isEnabled()) continue;
            if (remoteConfig.getConfig(cachedConfig.getId()) == null)
                continue;
            topicsToNotify.add(cachedConfig.getId());
        }
        notifyListeners(topicsToNotify);
    }

    @Override
    public void addListener(@NonNull VariationListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    @Nullable
    public <T> T getVariable(@NonNull String topicName, @NonNull String variableKey, @NonNull Class<T> returnType) {
        final Variation variation = getVariation(topicName);
        if (variation == null) {
            return null;
        }

        // Tracking and case storage happen later on the main thread; the value is resolved and
        // returned immediately.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                variationTracker.onVariationRead(variation);
                // The case read becomes the topic's current case, under which its topic events are logged.
                FlagEvent current = variation.getCurrentCase();
                // A new case is stored only when there is no current case or its case id differs
                // from the value read, so repeated reads of the same case do not rewrite it.
                if (current == null || !TextUtils.equals(current.getCaseId(), variation.getValue())) {
                    caseStore.store(new FlagEvent(variation.getTopicId(), variation.getValue(), variation.isDefault()));
                }
            }
        });
        // The resolver's result is returned as is and may be null.
        return variationResolver.getVariation(variation, variableKey, returnType);
    }

    @Override
    @NonNull
    public List<Link> getAllTopics() {
        List<Link> topics = new ArrayList<>();
        for (ProviderEvent topic : topicRegistry.getTopicMetas()) {
            // Only topics the tracker has recorded are listed; the case id comes from storage and
            // is null when nothing is stored.
            if (!variationTracker.isTracked(topic.getTopicName())) continue;
            TimedEvent variation = storage.find(topic.getTopicName());
            topics.add(new Link(topic.getTopicName(), variation != null ? variation.getCaseId() : null));
        }
        return topics;
    }

    @Nullable
    @Override
    public VariationFlagsApi getVariationFlags(@NonNull String topicName) {
        Variation variation = getVariation(topicName);
        if (variation == null) {
            return null;
        }

        // TextUtils.isEmpty treats null as empty, so hasValue is false for both a null and an
        // empty value.
        boolean hasValue = !TextUtils.isEmpty(variation.getValue());
        boolean notDefault = !variation.isDefault();
        return new VariationFlags(hasValue, notDefault);
    }

    @Override
    public void removeListener(@NonNull VariationListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void cacheTopics(@NonNull List<String> topics) {
        List<TimedEvent> variations = new ArrayList<>();
        for (String topic : topics) {
            TimedEvent variation = storage.find(topic);
            if (variation != null) {
                variations.add(
                        new TimedEvent(variation.getId(), variation.getCaseId(), 0L, variation.isDefault())
                );
            }
        }
        storage.store(variations);
    }
}
