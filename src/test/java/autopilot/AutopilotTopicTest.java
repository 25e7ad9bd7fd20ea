package autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.briverex.alliance.core.AutopilotProvider;

import server.SdkServer;

/**
 * A topic as H5Application reaches it, through the SDK's provider, with the server stand-in
 * answering the config fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class AutopilotTopicTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;

    @Before
    public void startServerAndSdk() throws Exception {
        server = new SdkServer(0, new File(SdkServer.DEFAULT_TOPICS)).start();
        // The provider exists (Robolectric makes it at its first call); the SDK it starts comes up
        // on the main looper, before the calls below.
        app.getContentResolver().acquireContentProviderClient(AutopilotProvider.createContentUri(app)).close();
        shadowOf(Looper.getMainLooper()).idle();
        app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl())
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl())
                .commit();
        Autopilot.getInstance().initialize(new AutopilotConfig.Builder(app, new ArrayList<>()).build());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void topicAnswersItsValuesAndItsListenerHearsItsFetch() throws Exception {
        AutopilotTopic topic = Autopilot.getInstance().getTopic("game_difficulty");
        AutopilotTopic other = Autopilot.getInstance().getTopic("no_such_topic");
        assertTrue(topic.getBoolean("hint_enabled", false));
        assertEquals(5.0, topic.getDouble("move_bonus", 0), 0);
        assertEquals("classic", topic.getString("board_theme", null));
        // A key the topic does not have answers the caller's default.
        assertEquals("none", topic.getString("no_such_key", "none"));
        assertFalse(topic.getStatus().isFetched());

        AtomicInteger fetched = new AtomicInteger();
        AtomicInteger otherFetched = new AtomicInteger();
        topic.setOnFetchedListener(fetched::incrementAndGet);
        other.setOnFetchedListener(otherFetched::incrementAndGet);
        // The SDK fetches within a session and with the user's consent (the initialized mark).
        Robolectric.buildActivity(Activity.class).setup();
        idleFor(1000, () -> false);
        Autopilot.getInstance().getUserProperties().edit().setInitialized(true).apply();
        idleFor(5000, () -> fetched.get() > 0);

        assertEquals(1, fetched.get());
        assertEquals(0, otherFetched.get());
        assertTrue(topic.getStatus().isFetched());
        // Both server cases differ from the bundled 5.
        assertNotEquals(5.0, topic.getDouble("move_bonus", 5), 0);
    }

    private static void idleFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
