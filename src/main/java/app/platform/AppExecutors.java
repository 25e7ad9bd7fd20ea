/*
 * Builds a Handler on the main looper, a fixed-size worker pool and a single-thread serial
 * executor once, when the class loads, and holds all three in static fields. Callers hand
 * Runnables to the main thread, with or without a delay, or to the worker pool. runOnMainThread
 * runs the task inline when already on the main thread and posts it otherwise.
 */
package app.platform;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static final ThreadFactory threadFactory = Executors.defaultThreadFactory();
    private static final Handler mainHandler;
    private static final ThreadPoolExecutor workerPool;
    private static final Executor serialExecutor;

    static {
        Looper looper = Looper.getMainLooper();
        mainHandler = new Handler(looper);

        // Twice the processor count minus one, at least 2: 4 CPUs give 7 threads, 1 CPU gives 2.
        final int maxThreadCount = Math.max(2, cpuCount * 2 - 1);
        // The queue is unbounded, so once all threads are busy, extra tasks wait here instead of
        // being rejected.
        LinkedBlockingDeque<Runnable> blockingQueue = new LinkedBlockingDeque<>();



        java.util.concurrent.ThreadFactory poolFactory = new java.util.concurrent.ThreadFactory() {

            // Numbers pool threads from 0 so each gets a distinct name.
            private AtomicInteger threadCount = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = threadFactory.newThread(r);
                thread.setName("h5-pool-thread-" + threadCount.getAndIncrement());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        };
        // Core and maximum sizes are equal and core-thread timeout is not enabled, so the
        // one-second keep-alive never shrinks the pool.
        workerPool = new ThreadPoolExecutor(
                /*corePoolSize=*/maxThreadCount,
                /*maximumPoolSize=*/maxThreadCount,
                /*keepAliveTime=*/1,
                /*unit=*/keepAliveUnit,
                /*workQueue=*/blockingQueue,
                /*threadFactory=*/poolFactory
        );

        java.util.concurrent.ThreadFactory serialFactory = new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = threadFactory.newThread(r);
                thread.setName("h5-serial-thread");
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        };
        serialExecutor = Executors.newSingleThreadExecutor(serialFactory);
    }


    public static void postToMain(Runnable command) {
        mainHandler.post(command);
    }

    public static void postToMainDelayed(Runnable command, long delay) {
        mainHandler.postDelayed(command, delay);
    }

    public static void execute(Runnable command) {
        workerPool.execute(command);
    }

    public static void runOnMainThread(Runnable command) {
        // A thread with no looper gets null here, which also leads to posting.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postToMain(command);
        } else {
            command.run();
        }
    }
}
