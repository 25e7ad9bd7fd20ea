/*
 * Decides when remote config may be fetched and applies what comes back. fetch checks canRequest
 * (config status, active session, per-reason throttles) and passes the reason to each
 * ConfigFetcher. Results return through onResult: applyResult stores topic cases, clock data,
 * overlay data and the new value provider, then updateRefreshSchedule starts or stops a 30-second
 * retry timer. That timer calls fetch with RETRY once the backoff computed from first launch and
 * last fetch time has passed. It stops when all planned configs have arrived or the period after
 * first launch is over.
 */
package app.config.fetch;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigStatus;
import app.config2.ValueProvider;
import app.dispatch.Dispatcher;
import app.model.ActionEvent;
import app.model.EventType;
import app.model2.Response;
import app.monitor.Telemetry;
import app.remote.model.Link;
import app.remote.model.Notice;
import connectivity.NetworkMonitor;
import clock.ClockModule;
import time.TimeUtils;
import logging.Logger2;
import logging.MainThread;
import model.ContentMetadata;
import model.FetchService;
import controller.ControllerCallback;
import controller.TopicCaseFactory;
import q4.RequestConfig;
import cache.EventTracker;
import settings.SettingsManager;
import storage.CustomAudienceStore;
import fetch.FetchPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class ConfigManager implements FetchCallback {
    /**
     * Wall-clock ms of the last FOREGROUND fetch that passed canRequest; it starts at 0, so the
     * first one passes the interval check.
     */
    private long lastForegroundFetch;
    private long lastPeriodicFetch;
    @NonNull
    private final FetchPolicy intervals;
    @NonNull
    private final CustomAudienceStore prefs;
    @NonNull
    private final ControllerCallback store;
    @NonNull
    private final SettingsManager settings;
    @NonNull
    private final ConfigUpdater updater;
    @NonNull
    private final Dispatcher stats;
    /**
     * Non-null while the retry timer is scheduled; startRefreshTimer and cancelRefreshTimer use it
     * to keep at most one timer.
     */
    @Nullable
    private Runnable refreshTask;
    @NonNull
    private final ClockModule launchInfo;
    @NonNull
    private final ContentMetadata appInfo;
    @NonNull
    private final EventTracker cleaner;
    @NonNull
    private final Telemetry telemetry;
    /**
     * Holds the single fetcher built in the constructor; fetch and reset loop over it.
     */
    private final List<ConfigFetcher> fetchers = new ArrayList<>();


    public ConfigManager(
            @NonNull ControllerCallback store, @NonNull ConfigPlanner updater,
            @NonNull EventTracker cleaner, @NonNull CustomAudienceStore prefs,
            @NonNull FetchPolicy intervals, @NonNull FetchService fetchService,
            @NonNull Telemetry telemetry, @NonNull SettingsManager settings,
            @NonNull ClockModule launchInfo, @NonNull NetworkMonitor network,
            @NonNull ContentMetadata appInfo, @NonNull Dispatcher stats) {

        this.store = store;
        this.updater = updater;
        this.prefs = prefs;
        this.intervals = intervals;
        this.cleaner = cleaner;
        this.telemetry = telemetry;
        this.settings = settings;
        this.launchInfo = launchInfo;
        this.appInfo = appInfo;
        this.stats = stats;

        // The planner passed in serves as both this fetcher's planner and this class's updater,
        // and this instance receives the results.
        fetchers.add(new ConfigFetcher(updater, this, fetchService, network, settings));
    }

    /**
     * With no first-launch time, the timer is left as it is.
     */
    private void updateRefreshSchedule(@NonNull FetchPlan plan, @Nullable Notice notice) {
        Long launchTime = launchInfo.getStartTime();
        if (launchTime == null) {
            Logger2.error("FirstLaunchTime should not be null");
            return;
        }

        long now = System.currentTimeMillis();

        // Outside the period counted from first launch, the retry timer is stopped.
        if (!TimeUtils.isWithinPeriod(now, launchTime)) {
            cancelRefreshTimer();
            return;
        }

        //  Check has all config result
        boolean hasAll = hasAllConfigs(plan, notice);

        //  Cancel the timer after all config result are downloaded
        if (hasAll) {
            cancelRefreshTimer();
        } else {
            // Also reached when the notice is null and the plan has entries, so the timer keeps
            // retrying.
            startRefreshTimer();
        }
    }

    /**
     * Matches entry urls against attachment names. An empty plan counts as complete; entries a and
     * b with only a received returns false.
     */
    private boolean hasAllConfigs(@NonNull FetchPlan plan, @Nullable Notice notice) {
        Set<String> set = new HashSet<>();

        // Collect names of received files
        if (notice != null) {
            for (Response it : notice.getAttachments()) {
                set.add(it.getName());
            }
        }

        // Find file name contained in set or not
        for (Link it : plan.getEntries()) {
            if (!set.contains(it.getUrl())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Throttle timestamps move only when a request passes, so a rejected FOREGROUND call does not
     * push back the next allowed time. RETRY skips the session check, and only FOREGROUND and
     * PERIODIC are throttled.
     */
    private boolean canRequest(@NonNull EventType eventType) {
        if (launchInfo.getConfigStatus() != ConfigStatus.STATE_B) {
            return false;
        }

        if (!telemetry.isSessionActive() && eventType != EventType.RETRY) {
            return false;
        }

        if (eventType == EventType.FOREGROUND) {
            long duration = System.currentTimeMillis() - lastForegroundFetch;
            // TTLs are in seconds; a TTL of 600 blocks another FOREGROUND fetch for 600000 ms.
            if (duration < intervals.getLongTtl() * 1000L) {
                return false;
            }
            lastForegroundFetch = System.currentTimeMillis();

        } else if (eventType == EventType.PERIODIC) {
            long duration = System.currentTimeMillis() - lastPeriodicFetch;
            if (duration < intervals.getExpiryTtl() * 1000L) {
                return false;
            }
            lastPeriodicFetch = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * A null or zero last fetch time means no fetch has been recorded, so a retry is due at once.
     */
    @SuppressWarnings("SameParameterValue")
    private boolean isExpired(long startTime, Long lastFetchTime) {
        if (lastFetchTime == null) {
            return true;
        }
        if (lastFetchTime == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        long value = computeBackoff(startTime, lastFetchTime);
        return now > value;
    }

    /**
     * Walks the retry schedule from startTime, adding 30 s times (k-1)! for k = 1, 2, 3 and so on
     * until the total passes lastFetchTime, and returns that next slot. Steps are 30, 30, 60 and
     * 180 s, so slots fall 30, 60, 120 and 300 s after start. Start 0 and last fetch 50000 give
     * 30000, then 60000, which is returned.
     */
    @SuppressWarnings("SameParameterValue")
    private long computeBackoff(long startTime, long lastFetchTime) {
        long offset = startTime;
        int multiplier = 1;
        while (offset <= lastFetchTime) {
            offset += 30 * 1000 * factorial(multiplier - 1);
            multiplier++;
        }
        return offset;
    }

    /**
     * Negative input yields 0; computeBackoff only passes 0 or more.
     */
    private int factorial(int n) {
        if (n < 0) {
            return 0;
        }
        if (n == 0 || n == 1) {
            return 1;
        }

        int result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }

    /**
     * A null notice changes nothing, not even the last fetch time, so the retry backoff does not
     * advance.
     */
    private void applyResult(@NonNull FetchPlan plan, @Nullable Notice notice) {
        if (notice == null) {
            return;
        }

        // An unset overlay setting counts as enabled.
        Boolean newOverlay = settings.getOverlayEnabled();
        if (newOverlay == null) {
            newOverlay = true;
        }

        // Save received configs
        saveConfigs(plan, notice);

        Long serverTimestamp = notice.getDate();
        ClockModule.Builder launchInfoEditor = launchInfo.edit();

        //  Update launch info
        if (serverTimestamp != null) {
            // Stores local time minus server time; a device clock 1000 ms ahead of the server date
            // stores 1000.
            launchInfoEditor.setTimeOffset(System.currentTimeMillis() - serverTimestamp);
        }

        String offsetTitle = notice.getTitle();
        if (!TextUtils.isEmpty(offsetTitle)) {
            launchInfoEditor.setTitle(offsetTitle);
        }

        String subtitle = notice.getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            launchInfoEditor.setSubtitle(subtitle);
        }

        launchInfoEditor.apply();

        // This runs after saveConfigs, so the new extras are stored before the new-user phase
        // ends and its events go on.
        if (newOverlay) {
            // Update dispatcher request data
            RequestConfig newData = new RequestConfig.RequestConfigBuilder().setSampling(notice.getDetails()).build();
            store.accept(newData);

            // The audience store is reset and the event tracker cleaned only when the overlay is
            // on.
            prefs.openEditor().reset().apply();

            cleaner.clean();
        }

        // Update configs
        stats.setAllowedEvents(notice.getTags());

        // Change config status
        ValueProvider newSource = new ValueProvider(plan.getMetadata().getEntries());
        newSource.setSource(appInfo);

        // The provider saved here is what ConfigFetcher compares the next plan's metadata against,
        // and the last fetch time set here drives isExpired.
        settings.edit()
                .setLastFetchTime(System.currentTimeMillis())
                .setSampleRate(-1022.0)
                .setValueProvider(newSource)
                .apply();
    }

    private void startRefreshTimer() {
        // Check every 30 seconds whether the fetch should be retried
        if (refreshTask == null) {
            // Calling again while a task exists does nothing.
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    Long startTime = launchInfo.getStartTime();
                    if (startTime == null) {
                        Logger2.error("FirstLaunchTime should not be null");
                        return;
                    }
                    Long lastFetchTime = settings.getLastFetchTime();
                    if (isExpired(startTime, lastFetchTime)) {
                        // Goes through fetch, so canRequest still applies; RETRY passes without an
                        // active session.
                        fetch(EventType.RETRY);
                    }
                }
            };

            // The same 30 s value is both the first delay and the period.
            int delay = 1000 * 30;
            MainThread.schedule(refreshTask, delay, delay);
        }
    }

    private void saveConfigs(@NonNull FetchPlan plan, @NonNull Notice notice) {
        List<Response> files = notice.getAttachments();

        // Keyed by file name; a repeated name keeps the last file.
        Map<String, ActionEvent> partialParams = new HashMap<>();
        for (Response file : files) {
            String name = file.getName();
            ActionEvent params = TopicCaseFactory.create(name, file, false);
            partialParams.put(name, params);
        }

        RequestConfig newData = new RequestConfig.RequestConfigBuilder().setTopicCases(new ArrayList<>(partialParams.values())).build();
        // All received topic cases go to the store in one RequestConfig before the updater records
        // them per plan entry.
        store.accept(newData);

        updater.update(plan, partialParams);
    }

    /**
     * Data is applied before the schedule is decided; this runs on the main thread, where
     * ConfigFetcher posts it.
     */
    @Override
    public void onResult(@NonNull FetchPlan plan, @Nullable Notice notice) {
        applyResult(plan, notice);
        updateRefreshSchedule(plan, notice);
    }

    public void cancelRefreshTimer() {
        if (refreshTask != null) {
            MainThread.cancel(refreshTask);
            refreshTask = null;
        }
    }

    /**
     * Clears each fetcher's queued and in-flight state and stops the retry timer; the throttle
     * timestamps are kept.
     */
    public void reset() {
        for (ConfigFetcher fetcher : fetchers) {
            fetcher.reset();
        }
        cancelRefreshTimer();
    }

    /**
     * A rejected request is logged and dropped, not queued.
     */
    public void fetch(@NonNull EventType eventType) {
        Logger2.log("AP_Sdk_Network_Fetch", "Try to fetch remote config, requestReason = '%s'", eventType.getValue());

        if (!canRequest(eventType)) {
            Logger2.log("AP_Sdk_Network_Fetch", "Fetch failed, requestReason = '%s' is not meet request condition!", eventType.getValue());
            return;
        }

        for (ConfigFetcher fetcher : fetchers) {
            fetcher.request(eventType);
        }
    }
}
