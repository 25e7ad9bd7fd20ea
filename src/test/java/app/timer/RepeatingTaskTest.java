/*
 * Posts a counter increment through RepeatingTask onto a main-looper Handler and advances
 * Robolectric's clock to check the timing. At 999 ms of a 1000 ms delay nothing has run, and after
 * 5000 ms more it has run once. A task cancelled right after posting never runs.
 */
package app.timer;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {

    @Test
    public void postedTaskRunsOnceAfterItsDelayAndNotAfterCancel() {
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicInteger runs = new AtomicInteger();

        RepeatingTask task = new RepeatingTask();
        task.post(runs::incrementAndGet, 1000, handler);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.get());
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());

        RepeatingTask cancelled = new RepeatingTask();
        cancelled.post(runs::incrementAndGet, 1000, handler);
        // Cancel comes before any idle, so the post is dropped before it is due.
        cancelled.cancel();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());
    }
}
