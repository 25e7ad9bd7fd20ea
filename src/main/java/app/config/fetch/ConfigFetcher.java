/*
 * Runs one remote-config fetch at a time and keeps at most one follow-up reason. request either
 * calls fetch or, while a plan is in flight, stores the reason in pendingReason. fetch asks the
 * planner for a plan, skips the network when nothing changed, and otherwise starts the fetch
 * service. Its callback posts notifyResult to the main thread, which updates the force-fetch flag,
 * passes the plan and notice to the callback, clears lastPlan and then fetches any pending reason.
 * The force-fetch flag is mirrored in settings.
 */
package app.config.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ValueProvider;
import app.config2.ValueSource;
import app.model.EventType;
import app.model.Tally;
import app.remote.model.Link;
import app.remote.model.Notice;
import connectivity.NetworkMonitor;
import app.config.json.CollectionUtils;
import logging.Logger2;
import app.platform.AppExecutors;
import model.FetchService;
import settings.SettingsManager;

import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
final class ConfigFetcher {
    /**
     * Plan of the fetch in flight; while it is non-null, request queues the reason instead of
     * fetching.
     */
    @Nullable
    private FetchPlan lastPlan;
    /**
     * Only the latest queued reason is kept; a second request during a fetch overwrites the first.
     */
    @Nullable
    private EventType pendingReason;
    @NonNull
    private final FetchService fetcher;
    @NonNull
    private final FetchPlanner planner;
    @NonNull
    private final FetchCallback callback;
    /**
     * Cached copy of the settings flag, loaded lazily by isForceFetch; null means it has not been
     * read yet.
     */
    @Nullable
    private Boolean forceFetch;
    /**
     * Settings version captured when a fetch starts, compared in resetPending to decide whether
     * the force flag may be cleared.
     */
    @Nullable
    private Integer savedVersion;
    @NonNull
    private final NetworkMonitor network;
    @NonNull
    private final SettingsManager settings;

    ConfigFetcher(
            @NonNull FetchPlanner planner,
            @NonNull FetchCallback callback,
            @NonNull FetchService fetcher,
            @NonNull NetworkMonitor network,
            @NonNull SettingsManager settings) {

        this.fetcher = fetcher;
        this.planner = planner;
        this.callback = callback;
        this.network = network;
        this.settings = settings;
    }

    /**
     * The force flag is marked before queueing, so a FOREGROUND or FORCED reason is recorded even
     * when it only becomes pending.
     */
    void request(@NonNull EventType eventType) {
        markForceFetch(eventType);
        if (lastPlan != null) {
            pendingReason = eventType;
        } else {
            fetch(eventType);
        }
    }

    /**
     * Sets both the cached field and the persisted setting; other reasons leave the flag
     * untouched.
     */
    private void markForceFetch(@NonNull EventType eventType) {
        if (eventType == EventType.FOREGROUND || eventType == EventType.FORCED) {
            forceFetch = true;
            settings.edit().setForceFetch(true).apply();
        }
    }

    /**
     * Runs before each result is delivered. If the settings version changed after the fetch
     * started, the flag stays set so a later fetch still counts as forced; savedVersion is cleared
     * either way.
     */
    private void resetPending() {
        if (isForceFetch()) {
            if (savedVersion != null && savedVersion == settings.getVersion()) {
                //  Version unchanged since the request: clear the flag
                forceFetch = false;
                settings.edit().setForceFetch(forceFetch).apply();
            }
        }
        savedVersion = null;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, otherwise equals decides.
     */
    private <T> boolean isSame(@Nullable T first, @Nullable T second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }

        return first.equals(second);
    }

    private void fetch(@NonNull final EventType reason) {
        //  Check the network status
        if (!network.isConnected()) {
            Logger2.log("AP_Sdk_Network_Fetch", "Fetch failed, network is not connected!");
            return;
        }

        FetchPlan plan = planner.plan(reason);

        List<Link> entries = plan.getEntries();

        //  Check if resource list changed
        ValueProvider oldSource = settings.getValueProvider();
        // With no saved provider everything counts as changed. Only keys in the plan's metadata
        // are compared, so keys present only in the saved entries do not mark a change.
        boolean changed = true;
        if (oldSource != null) {
            Map<String, ValueSource.ValueEntry> planEntries = plan.getMetadata().getEntries();

            Map<String, ValueSource.ValueEntry> savedEntries = oldSource.getEntries();
            changed = false;
            for (String it : planEntries.keySet()) {
                boolean same = isSame(planEntries.get(it), savedEntries.get(it));
                if (!same) {
                    changed = true;
                    break;
                }
            }
        }

        //  Check if plan should request
        if (!changed && CollectionUtils.isEmpty(entries)) {
            // Nothing to download: the result is still delivered with a null notice so the
            // callback and the pending reason run, and lastPlan stays unset.
            notifyResult(plan, null);
            Logger2.log("AP_Sdk_Network_Fetch", "Fetch end, no need to fetch!");
            return;
        }

        Logger2.log("AP_Sdk_Network_Fetch", "Start to fetch remote config, requestReason = '%s'", reason.getValue());
        final long startTime = System.currentTimeMillis();
        fetcher.fetchData(reason, entries, plan.getMetadata(), new FetchService.DataCallback<Notice>() {
            // Success only feeds the log line. notifyResult gets the lastPlan field as read when
            // the answer arrives, so if reset cleared it first, the result is dropped.
            @Override
            public void onData(Tally stats, Notice notice) {
                // Check status
                boolean success = stats != null && stats.getCount() == 200;

                //  Notify result
                notifyResult(lastPlan, notice);

                Logger2.log("AP_Sdk_Network_Fetch", "Fetch end, requestReason = '%s', duration = %s ms, isSucceed = %s", reason.getValue(), System.currentTimeMillis() - startTime, success);
            }
        });

        // Set after the request is started; from here on request queues new reasons until
        // notifyResult clears it.
        lastPlan = plan;
        savedVersion = settings.getVersion();
    }

    /**
     * Reads settings only on first use, then answers from the field.
     */
    private boolean isForceFetch() {
        if (forceFetch == null) {
            forceFetch = settings.isForceFetch();
        }
        return forceFetch;
    }

    /**
     * The plan is captured as a final parameter, so the posted task uses the value passed here; a
     * null plan makes the task do nothing.
     */
    private void notifyResult(@Nullable final FetchPlan plan, @Nullable final Notice notice) {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (plan == null) {
                    return;
                }

                resetPending();

                callback.onResult(plan, notice);
                // Cleared before the pending reason is fetched, so that fetch starts instead of
                // being queued again.
                clearPlan();

                if (pendingReason != null) {
                    Logger2.log("AP_Sdk_Network_Fetch", "Fetch pending request!");

                    fetch(pendingReason);
                    // The reason was already passed to fetch, so clearing it here does not affect
                    // the new fetch.
                    pendingReason = null;
                }
            }
        });
    }

    private void clearPlan() {
        lastPlan = null;
    }

    /**
     * Drops the queued reason and the in-flight plan; a result still in transit then finds a null
     * plan and is ignored.
     */
    void reset() {
        pendingReason = null;
        savedVersion = null;
        clearPlan();
    }
}
