/*
 * Drives BFListActivity through Robolectric lifecycle controllers and checks two things: the
 * session events AppEvents delivers, recorded as "NAME id" strings, and the alarms the shadow
 * AlarmManager holds. Every test idles the main looper before asserting, so posted work has run.
 * Each test expects its first session to carry id 1, and FreshStart.reset runs after every test.
 */
package app.session4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvinia.app.framework.FreshStart;
import com.pelvinia.app.framework.activity.BFListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.events.AppEvents;

/**
 * The app session as the framework's activity bases drive it, seen through the session events
 * that AppEvents hands to its subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTrackerTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void subscribe() {
        // Both names share the 15-character prefix "bf.app.session.", so substring(15) keeps only
        // the event kind: "bf.app.session.SESSION_END" with id 1 is recorded as "SESSION_END 1".
        // An event without an id records 0.
        for (String name : new String[] {"bf.app.session.SESSION_START", "bf.app.session.SESSION_END"}) {
            AppEvents.subscribe(name, (event, extras) ->
                    events.add(event.substring(15) + " " + extras.getInt("bf.app.session.SESSION_ID", 0)));
        }
    }

    @After
    public void tearDown() throws Exception {
        FreshStart.reset();
    }

    @Test
    public void backKeyExitEndsTheSessionAtOnce() {
        ActivityController<BFListActivity> screen = Robolectric.buildActivity(BFListActivity.class).setup();
        idle();
        assertEquals(Arrays.asList("SESSION_START 1"), events);

        // Pressing back before pause and stop marks the exit as a back-key exit, which the
        // assertions expect to end the session at once and leave no alarm.
        screen.get().onBackPressed();
        screen.pause().stop();
        idle();

        assertEquals(Arrays.asList("SESSION_START 1", "SESSION_END 1"), events);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void otherExitEndsTheSessionAfterTheConfiguredDelay() {
        Robolectric.buildActivity(BFListActivity.class).setup().pause().stop();
        idle();
        assertEquals(Arrays.asList("SESSION_START 1"), events);

        // A stop without a back press leaves an alarm instead. Its trigger time minus the current
        // elapsed realtime is expected to be 30000 ms, and only firing it and idling delivers the
        // end event.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // config-r.ya: System/SessionEndConfig/Timeout is 30 seconds
        assertEquals(30_000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        alarms().fireAlarm(alarm);
        idle();

        assertEquals(Arrays.asList("SESSION_START 1", "SESSION_END 1"), events);
    }

    @Test
    public void returnWithinTheDelayKeepsTheSession() {
        ActivityController<BFListActivity> screen = Robolectric.buildActivity(BFListActivity.class).setup();
        screen.pause().stop();
        // Coming back before the alarm fires is expected to cancel the alarm and keep session 1
        // running without any new event.
        screen.restart().resume();
        idle();

        assertEquals(Arrays.asList("SESSION_START 1"), events);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        screen.get().onBackPressed();
        screen.pause().stop();
        // A fresh activity after the back-key exit starts a new session, whose id has risen to 2.
        Robolectric.buildActivity(BFListActivity.class).setup();
        idle();
        assertEquals(Arrays.asList("SESSION_START 1", "SESSION_END 1", "SESSION_START 2"), events);
    }

    private static ShadowAlarmManager alarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
