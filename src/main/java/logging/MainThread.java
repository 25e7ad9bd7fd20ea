package logging;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.autopilot.AppRuntime;
import app.platform.AppExecutors;
import app.timer.RepeatingTask;

/**
 * The SDK's main-thread helpers beside app.platform.AppExecutors: queued work, repeating tasks,
 * and the host identity handed in by ApSdk.init.
 */
public final class MainThread {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The running schedule of each task, so cancel can stop it. */
    private static final Map<Runnable, RepeatingTask> scheduled = new ConcurrentHashMap<>();

    @Nullable
    private static volatile String version;
    @Nullable
    private static volatile String appId;

    private MainThread() {
    }

    /** Queues the task on the main thread, after every task posted there before it. */
    public static void execute(@NonNull Runnable task) {
        AppExecutors.postToMain(task);
    }

    /**
     * Runs the task on the main thread after delayMs, then every periodMs until cancel. Scheduling
     * a task that is already scheduled replaces the earlier schedule.
     */
    public static void schedule(@NonNull Runnable task, long delayMs, long periodMs) {
        RepeatingTask repeating = new RepeatingTask();
        RepeatingTask previous = scheduled.put(task, repeating);
        if (previous != null) {
            previous.cancel();
        }
        repeating.schedule(task, (int) delayMs, (int) periodMs, mainHandler);
    }

    public static void cancel(@NonNull Runnable task) {
        RepeatingTask repeating = scheduled.remove(task);
        if (repeating != null) {
            repeating.cancel();
        }
    }

    /** The host's user id, which AppEventNames hands out through AppRuntime. */
    public static void setUserId(@Nullable String id) {
        AppRuntime.getInstance().setUserId(id == null ? "" : id);
    }

    public static void setVersion(@Nullable String appVersion) {
        version = appVersion;
    }

    public static void setAppId(@Nullable String id) {
        appId = id;
    }
}
