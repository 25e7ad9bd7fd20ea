package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.pelvinia.app.framework.FrameworkApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.config2.ConfigStatus;
import app.dispatch.Dispatcher;
import app.model.EventData;
import app.model.EventType;
import app.monitor.Telemetry;
import app.result.Variant;
import app.session3.ServiceManager;
import app.session3.StorageHelper;
import clock.ClockModule;
import component.Component;
import events.BaseEventHandler;
import events.EventStore;
import server.SdkServer;

/**
 * Events the SDK keeps for upload, sent to the server stand-in by the Dispatcher of the SDK as the
 * program starts it, and deleted once the server has taken them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class EventUploadTest {
    private SdkServer server;
    private EventStore store;
    private Dispatcher dispatcher;
    private Telemetry telemetry;
    /** Submissions the server had taken before the test. */
    private int before;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new SdkServer(0, new File(SdkServer.DEFAULT_TOPICS)).start();
        // The server URL as LocalConfigService stores it from the bundled config.
        context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl())
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl())
                .apply();
        StorageHelper.initialize(context);
        ServiceManager manager = new ServiceManager();
        assertTrue(manager.init(context, false));
        Component sdk = manager.getCurrentComponent();
        store = sdk.getDependency(EventStore.class);
        dispatcher = sdk.getDependency(Dispatcher.class);
        ClockModule clock = sdk.getDependency(ClockModule.class);
        // Consent given and a session running; the first fetch gives the device its id.
        clock.edit().setGdprConsentStatus(ConfigStatus.STATE_B).apply();
        telemetry = sdk.getDependency(Telemetry.class);
        telemetry.startSession();
        sdk.getDependency(BaseEventHandler.class).handleEvent(EventType.FORCED);
        for (int i = 0; i < 300 && TextUtils.isEmpty(clock.getDeviceId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(TextUtils.isEmpty(clock.getDeviceId()));
        // The forced fetch may wait behind another and flushes the store when it ends, so the
        // tests start after it.
        for (int i = 0; i < 300 && !forcedFetchEnded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(forcedFetchEnded());
        // The fetch ended the install's new-user phase: the events kept for it went out. The
        // tests count from here.
        dispatcher.uploadOnBackground();
        assertEquals(0, awaitStored(0));
        before = server.getSubmissions().size();
    }

    private static boolean forcedFetchEnded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AP_Sdk_Network_Fetch")) {
            if (item.msg.contains("Fetch end, requestReason = 'b'")) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<EventData> events(int count, String name, String label) {
        List<EventData> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            events.add(new EventData(null, null, false, name, null, Variant.VARIANT_A,
                    1000L + i, null, null, null, 0, label));
        }
        return events;
    }

    /** Runs the main looper until the store holds this many events, or gives up. */
    private int awaitStored(int expected) throws InterruptedException {
        List<EventData> none = Collections.emptyList();
        for (int i = 0; i < 300 && store.countExcluding(none) != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return store.countExcluding(none);
    }

    private List<JsonObject> submissions() {
        return server.getSubmissions().subList(before, server.getSubmissions().size());
    }

    private List<JsonObject> submittedEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject request : submissions()) {
            request.getAsJsonArray("events").forEach(event -> events.add(event.getAsJsonObject()));
        }
        return events;
    }

    private String reason(int submission) {
        return submissions().get(submission).getAsJsonObject("req_meta")
                .get("request_reason").getAsString();
    }

    @Test
    public void goingToTheBackgroundUploadsTheEventsAndDeletesThemOnceTaken() throws Exception {
        store.saveEvents(events(3, "level_start", ""));
        assertEquals(3, awaitStored(3));

        dispatcher.uploadOnBackground();

        assertEquals(0, awaitStored(0));
        assertEquals(3, submittedEvents().size());
        assertEquals("level_start", submittedEvents().get(0).get("name").getAsString());
        assertEquals("enter_bg", reason(0));
    }

    @Test
    public void comingToTheForegroundUploadsTheStoredEvents() throws Exception {
        // Not a trigger event, and too few to be sent on their count.
        store.saveEvents(events(2, "level_start", ""));
        assertEquals(2, awaitStored(2));

        // What the session timer calls when the session enters the foreground.
        telemetry.enterForeground();

        assertEquals(0, awaitStored(0));
        assertEquals(2, submittedEvents().size());
    }

    @Test
    public void twentyPendingEventsAreSentInBatchesOfTwentyPerAccount() throws Exception {
        List<EventData> events = events(22, "level_start", "account-a");
        events.addAll(events(3, "level_start", "account-b"));

        store.saveEvents(events);

        assertEquals(0, awaitStored(0));
        // The batches go out side by side, so they may arrive in any order.
        List<Integer> sizes = new ArrayList<>();
        for (JsonObject request : submissions()) {
            sizes.add(request.getAsJsonArray("events").size());
        }
        Collections.sort(sizes);
        assertEquals(Arrays.asList(2, 3, 20), sizes);
        assertEquals("storage_20", reason(0));
    }

    @Test
    public void aFailedUploadKeepsTheEventsUntilATriggerEventSendsThem() throws Exception {
        dispatcher.setAllowedEvents(Collections.singletonList("purchase"));
        int port = server.getPort();
        server.stop();

        store.saveEvents(events(1, "purchase", ""));
        assertEquals(1, awaitStored(0));

        server = new SdkServer(port, new File(SdkServer.DEFAULT_TOPICS)).start();
        before = 0;
        store.saveEvents(events(1, "purchase", ""));

        assertEquals(0, awaitStored(0));
        assertEquals(2, submittedEvents().size());
        assertEquals("frequent_events", reason(0));
    }
}
