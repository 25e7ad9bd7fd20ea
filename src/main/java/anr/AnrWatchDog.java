/*
 * Background thread that detects a stalled main thread. Each loop posts resetTicker to the main
 * looper only when tick is zero, adds the timeout to tick and sleeps. If tick is still non-zero
 * after the sleep, the main thread has not run the reset, and anrListener receives an AnrError.
 * The reported flag stops repeat reports until the reset clears both fields.
 */
package anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

public class AnrWatchDog extends Thread {
    private static final AnrListener DEFAULT_ANR_LISTENER = new AnrListener() {
        @Override
        public void onAnr(AnrError error) {
            // The default rethrows the error on the watchdog thread, which ends its loop.
            throw error;
        }
    };

    private static final DelayPolicy DEFAULT_DELAY_POLICY = new DelayPolicy() {
        @Override
        public long getExtraDelay(long elapsed) {
            return 0L;
        }
    };

    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
        @Override
        public void interrupted(InterruptedException e) {
            new StringBuilder("Interrupted: ").append(e.getMessage()).toString();
        }
    };

    public interface AnrListener {
        void onAnr(AnrError ae);
    }

    public interface DelayPolicy {
        long getExtraDelay(long elapsed);
    }

    public interface InterruptionListener {
        void interrupted(InterruptedException ie);
    }

    /**
     * Sum of the timeouts added since the last reset; 0 means the main thread has run the reset.
     */
    private volatile long tick;
    private String tracePrefix;
    private boolean logAllThreads;
    private boolean ignoreDebugger;
    private AnrListener anrListener;
    private InterruptionListener interruptionListener;
    private DelayPolicy delayPolicy;
    private volatile boolean reported;
    private final Handler mainHandler;
    private final Runnable resetTicker;
    private final int timeoutMillis;

    public AnrWatchDog() {
        this(5000);
    }

    public AnrWatchDog(int timeoutMillis) {
        this.tracePrefix = "";
        this.logAllThreads = false;
        this.ignoreDebugger = false;
        this.tick = 0L;
        this.reported = false;
        this.anrListener = DEFAULT_ANR_LISTENER;
        this.delayPolicy = DEFAULT_DELAY_POLICY;
        this.interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the main thread; clearing the tick shows the main thread is responsive.
        this.resetTicker = new Runnable() {
            public void run() {
                synchronized (AnrWatchDog.this) {
                    AnrWatchDog.this.tick = 0L;
                    AnrWatchDog.this.reported = false;
                }
            }
        };
        this.timeoutMillis = timeoutMillis;
    }

    public AnrWatchDog setAnrListener(AnrListener anrListener) {
        this.anrListener = anrListener == null ? DEFAULT_ANR_LISTENER : anrListener;
        return this;
    }

    public AnrWatchDog disableTrace() {
        this.tracePrefix = null;
        return this;
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");
        long timeout = this.timeoutMillis;
        while (!isInterrupted()) {
            boolean needPost;
            synchronized (this) {
                // Example with timeout 5000: the first loop posts and sets tick to 5000. If the
                // main thread is stuck, the report after the first sleep carries 5000. Later loops
                // add 5000 each without posting again, and no further report is made until the
                // reset runs.
                needPost = this.tick == 0;
                this.tick += timeout;
            }
            if (needPost) {
                this.mainHandler.post(this.resetTicker);
            }
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e2) {
                this.interruptionListener.interrupted(e2);
                return;
            }
            // A tick still set after sleeping means the main thread did not run the reset in time.
            if (this.tick != 0 && !this.reported) {
                // With a debugger attached or awaited, and ignoreDebugger false, the stall is only
                // marked as reported.
                if (this.ignoreDebugger || (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger())) {
                    long delay = this.delayPolicy.getExtraDelay(this.tick);
                    // A positive extra delay from the policy postpones the report: the next sleep
                    // uses that delay and tick keeps growing. The default policy returns 0.
                    if (delay > 0) {
                        timeout = delay;
                    } else if (this.tracePrefix != null) {
                        AnrError tracedError = AnrError.create(this.tick, this.tracePrefix, this.logAllThreads);
                        this.anrListener.onAnr(tracedError);
                        // After a report, the sleep goes back to the configured timeout in case a
                        // delay had replaced it.
                        timeout = this.timeoutMillis;
                        this.reported = true;
                    } else {
                        AnrError anrError = AnrError.createUntraced(this.tick);
                        this.anrListener.onAnr(anrError);
                        timeout = this.timeoutMillis;
                        this.reported = true;
                    }
                } else {
                    this.reported = true;
                }
            }
        }
    }
}
