/*
 * Runs a Runnable on a given Handler after an initial delay, either once through post or
 * repeatedly through schedule, until cancel is called. Both entry points go through start. start
 * wraps the caller's Runnable in a wrapper that checks the cancelled flag, runs the task and, when
 * repeating, posts itself again after the interval.
 */
package app.timer;

import android.os.Handler;

/**
 * Repeatedly execute given code with given intervals.
 */
public class RepeatingTask {

    // IMPORTANT!!!
    // Must not remove all messages posted to handler or risking removing other tasks posted to it.

    private Handler handler;
    /**
     * Holds the wrapper that is posted to the handler, not the caller's Runnable. cancel removes
     * exactly this object from the handler and then clears the field.
     */
    private Runnable task;
    private boolean repeating;
    private boolean cancelled;
    private long intervalMillis;
    private long initialDelayMillis;

    private void start(int initialDelayMillis, final int intervalMillis, final boolean repeating,
                       Handler handler, final Runnable task) {
        this.intervalMillis = intervalMillis;
        this.initialDelayMillis = initialDelayMillis;

        this.repeating = repeating;
        this.handler = handler;
        this.cancelled = false;

        this.task = new Runnable() {
            @Override public void run() {
                // Inside the wrapper, task names the caller's Runnable passed to start, while
                // RepeatingTask.this.task is the wrapper itself. These checks make a wrapper that
                // still runs after cancel do nothing.
                if (!cancelled && RepeatingTask.this.task != null) {
                    task.run();

                    if (RepeatingTask.this.repeating) {
                        RepeatingTask.this.handler.postDelayed(RepeatingTask.this.task,
                                RepeatingTask.this.intervalMillis);
                    }
                }
            }
        };

        this.handler.postDelayed(this.task, initialDelayMillis);
    }

    public void cancel() {
        cancelled = true;

        if (handler != null) {
            handler.removeCallbacks(task);
        }

        task = null;
    }

    public void post(Runnable task, int initialDelayMillis, Handler handler) {
        // The interval of 0 is never used because repeating is false, so the task runs once after
        // the delay.
        start(initialDelayMillis, 0, false, handler, task);
    }

    /**
     * Runs the task after initialDelayMillis, then every intervalMillis until cancel.
     */
    public void schedule(Runnable task, int initialDelayMillis, int intervalMillis, Handler handler) {
        start(initialDelayMillis, intervalMillis, true, handler, task);
    }

}
