/*
 * Drives SessionManager through Robolectric activity lifecycles, recording each listener callback
 * as a string. The test expects the first started activity to bring foreground and then a session
 * start carrying the current id. Stopping one of two started activities must emit nothing, while
 * stopping the last emits background. Advancing the main looper by the configured end delay then
 * emits end and clears the current session id. Callbacks are awaited by polling, not by blocking.
 */
package com.briverex.alliance.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void activitiesStartASessionAndTheLastStopEndsItAfterTheDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager sessions = SessionManager.getInstance();
        sessions.addSessionListener(new ISessionListener() {
            @Override public void onStartSession(@NonNull String sessionId) { events.add("start " + sessionId); }
            @Override public void onEndSession(long millis) { events.add("end"); }
            @Override public void onEnterBackground() { events.add("background"); }
            @Override public void onEnterForeground() { events.add("foreground"); }
        });
        sessions.init(app);
        // 5000 ms matches the idleMainLooper advance below, so the delayed end becomes due exactly
        // then.
        sessions.setEndDelay(5000);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        awaitEvents(2);
        String sessionId = sessions.getCurrentSessionId();
        assertNotNull(sessionId);
        assertEquals(List.of("foreground", "start " + sessionId), events);

        // The other activity is still started: no background yet.
        first.stop();
        // Leaves 200 ms for any early background event to appear before checking that the count is
        // still 2.
        Thread.sleep(200);
        assertEquals(2, events.size());
        second.stop();
        awaitEvents(3);
        assertEquals("background", events.get(2));

        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        awaitEvents(4);
        assertEquals("end", events.get(3));
        assertEquals(null, sessions.getCurrentSessionId());
    }

    /**
     * Polls at most 100 times, 20 ms apart (about 2 seconds), and fails with the recorded list in
     * the message. It uses >= because callers check the exact entries.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(20);
        }
        assertTrue("events: " + events, events.size() >= count);
    }
}
