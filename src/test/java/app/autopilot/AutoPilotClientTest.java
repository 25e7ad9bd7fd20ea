/*
 * Tests AutoPilotClient against an SdkServer started for each test. setUp writes the server's base
 * URL into the preference keys the client reads, then resolves the client. Each test calls the
 * client through a callback and waits for the callback's result with await, which runs the main
 * looper. One test checks that a device id is assigned and that cases stay the same across
 * fetches, and the other checks that events are delivered and that a lost connection gives no
 * Tally.
 */
package app.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvinia.app.framework.FrameworkApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.ValueProvider;
import app.config2.ValueSource;
import app.model.ActionType;
import app.model.EventData;
import app.model.EventType;
import app.model.Tally;
import app.model2.Response;
import app.remote.model.Link;
import app.remote.model.Notice;
import app.result.Variant;
import model.FetchService;
import model.PrimitiveKey;
import server.SdkServer;

/**
 * The SDK's two server calls, remote-config fetch and event submit, over the HTTP client to the
 * server stand-in at the URLs stored from the bundled config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class AutoPilotClientTest {
    private SdkServer server;
    private AutoPilotClient client;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new SdkServer(0, new File(SdkServer.DEFAULT_TOPICS)).start();
        // The server URLs as LocalConfigService stores them from the bundled config.
        app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl())
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl())
                .apply();
        // The URLs are written before the client is created and resolved, so resolve can find
        // them.
        client = new AutoPilotClient();
        assertTrue(client.resolve(app));
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so it must be stopped here.
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 seconds, and idles the main looper each round
     * so callbacks posted to it run. Returns null if nothing arrived in time.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /**
     * A null deviceId leaves the map empty, which makes the request look like it comes from a new
     * device.
     */
    private static ValueSource values(String deviceId) {
        Map<String, ValueSource.ValueEntry> entries = new HashMap<>();
        if (deviceId != null) {
            entries.put("KEY_DEVICE_ID", new ValueSource.ValueEntry<>("KEY_DEVICE_ID", deviceId, PrimitiveKey.STRING_KEY));
        }
        return new ValueProvider(entries);
    }

    private Object[] fetch(ValueSource values) throws InterruptedException {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Asks for two topics with no known case, so the server assigns a case to each.
        client.fetchData(EventType.FORCED, Arrays.asList(new Link("game_difficulty", null), new Link("shop_offer", null)),
                values, new FetchService.DataCallback<Notice>() {
                    @Override
                    public void onData(Tally info, Notice notice) {
                        result.set(new Object[]{info, notice});
                    }
                });
        return await(result);
    }

    @Test
    public void fetchGivesANewDeviceItsIdAndTheSameCasesOnTheNextFetch() throws Exception {
        // No device id is sent, so the server's notice carries a newly assigned one in its
        // subtitle.
        Object[] first = fetch(values(null));
        assertEquals(200, ((Tally) first[0]).getCount());
        Notice notice = (Notice) first[1];
        String deviceId = notice.getSubtitle();
        assertFalse(deviceId.isEmpty());
        assertEquals(Arrays.asList("purchase", "level_fail"), notice.getTags());
        assertNotNull(notice.getDetails());
        Map<String, String> cases = new HashMap<>();
        for (Response topic : notice.getAttachments()) {
            cases.put(topic.getName(), topic.getCaseId());
            assertFalse(topic.getVariations().isEmpty());
        }
        // One entry per requested topic.
        assertEquals(2, cases.size());
        assertTrue(cases.get("game_difficulty").startsWith("game_difficulty_"));

        // Sending back the assigned id must give the same device id and the same case for each
        // topic.
        Notice again = (Notice) fetch(values(deviceId))[1];
        assertEquals(deviceId, again.getSubtitle());
        for (Response topic : again.getAttachments()) {
            assertEquals(cases.get(topic.getName()), topic.getCaseId());
        }
    }

    private Tally submit(List<EventData> events) throws InterruptedException {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Submits the events under the fixed device id dev-1.
        client.fetchItems(ActionType.TYPE_A, events, values("dev-1"), new FetchService.ResultCallback() {
            @Override
            public void onResult(Tally info) {
                result.set(new Object[]{info});
            }
        });
        // If the callback never ran, await returns null and the index throws. The last test
        // therefore needs onResult to be called with a null Tally.
        return (Tally) await(result)[0];
    }

    @Test
    public void submitDeliversTheEventsAndAFailedConnectionGivesNoTally() throws Exception {
        // The assertions below check that the id, the name and the true flag arrive as the JSON
        // fields id, name and needToFix.
        EventData event = new EventData(7, "uuid-7", true, "level_start", 2.5, Variant.VARIANT_A,
                1000L, "s-1", null, null, 0, null);

        assertEquals(200, submit(Collections.singletonList(event)).getCount());
        List<JsonObject> received = server.getSubmittedEvents();
        assertEquals(1, received.size());
        assertEquals("uuid-7", received.get(0).get("id").getAsString());
        assertEquals("level_start", received.get(0).get("name").getAsString());
        assertTrue(received.get(0).get("needToFix").getAsBoolean());

        // With the server down the next submit cannot connect.
        server.stop();
        assertNull(submit(Collections.singletonList(event)));
    }
}
