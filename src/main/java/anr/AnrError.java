package anr;

import android.os.Looper;

import java.util.Map;

/**
 * The report AnrWatchDog hands its listener when the main thread stalls. Its own stack trace is
 * the main thread's at the time of the report; with tracing on, the stacks of the other threads
 * whose names start with the prefix follow as its chain of causes.
 */
public class AnrError extends Error {
    private AnrError(String message, Throwable threads) {
        super(message, threads);
    }

    /**
     * An empty prefix takes every thread. Threads with an empty stack are left out unless
     * logThreadsWithoutStackTrace is set.
     */
    static AnrError create(long duration, String prefix, boolean logThreadsWithoutStackTrace) {
        Thread mainThread = Looper.getMainLooper().getThread();
        ThreadTrace chain = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == mainThread || !thread.getName().startsWith(prefix)) {
                continue;
            }
            if (entry.getValue().length == 0 && !logThreadsWithoutStackTrace) {
                continue;
            }
            chain = new ThreadTrace(thread, entry.getValue(), chain);
        }
        return withMainStack(new AnrError("Application Not Responding for at least " + duration + " ms", chain), mainThread);
    }

    static AnrError createUntraced(long duration) {
        Thread mainThread = Looper.getMainLooper().getThread();
        return withMainStack(new AnrError("Application Not Responding for at least " + duration + " ms", null), mainThread);
    }

    private static AnrError withMainStack(AnrError error, Thread mainThread) {
        error.setStackTrace(mainThread.getStackTrace());
        return error;
    }

    /** One thread's stack at the time of the report, named after the thread and its state. */
    private static final class ThreadTrace extends Throwable {
        ThreadTrace(Thread thread, StackTraceElement[] stack, ThreadTrace next) {
            super(thread.getName() + " (state = " + thread.getState() + ")", next);
            setStackTrace(stack);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }
}
