package app.config.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.pelvinia.app.framework.FrameworkApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.ConfigStatus;
import app.model.EventType;
import app.model.TimedEvent;
import app.monitor.Telemetry;
import app.session3.ServiceManager;
import app.session3.StorageHelper;
import component.Component;
import clock.ClockModule;
import controller.TopicUpdateInfoStore;
import events.BaseEventHandler;
import server.SdkServer;
import settings.SettingsManager;
import v4.BaseVariationManager;

/**
 * Remote config fetched from the server stand-in: the SDK started as the program starts it, and
 * fetches asked of its event handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class ConfigFetchTest {
    private SdkServer server;
    private Component sdk;
    private BaseEventHandler handler;
    private Telemetry telemetry;
    private SettingsManager settings;

    private void start(@Nullable String dropTopic) throws Exception {
        File topics = new File(SdkServer.DEFAULT_TOPICS);
        if (dropTopic != null) {
            File copy = File.createTempFile("topics", ".json");
            String data = new String(Files.readAllBytes(topics.toPath()), StandardCharsets.UTF_8);
            Files.write(copy.toPath(), data.replace("\"" + dropTopic + "\":", "\"gone_" + dropTopic + "\":")
                    .getBytes(StandardCharsets.UTF_8));
            topics = copy;
        }
        server = new SdkServer(0, topics).start();
        Context context = RuntimeEnvironment.getApplication();
        // The server URLs as LocalConfigService stores them from the bundled config.
        context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl())
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl())
                .apply();

        StorageHelper.initialize(context);
        ServiceManager manager = new ServiceManager();
        assertTrue(manager.init(context, false));
        sdk = manager.getCurrentComponent();
        handler = sdk.getDependency(BaseEventHandler.class);
        telemetry = sdk.getDependency(Telemetry.class);
        settings = sdk.getDependency(SettingsManager.class);
        // Consent given, first launched 100 s ago, a session running.
        sdk.getDependency(ClockModule.class).edit().setGdprConsentStatus(ConfigStatus.STATE_B)
                .setStartTime(System.currentTimeMillis() - 100_000).apply();
        telemetry.startSession();
    }

    @After
    public void tearDown() {
        if (handler != null) {
            handler.shutdown();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the fetch result has been applied (a new last-fetch time). */
    private boolean awaitFetch(@Nullable Long before) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Long now = settings.getLastFetchTime();
            if (now != null && !now.equals(before)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void fetchStoresTheServersCasesForTheBundledTopics() throws Exception {
        start(null);
        handler.handleEvent(EventType.FORCED);
        assertTrue(awaitFetch(null));

        BaseVariationManager variations = sdk.getDependency(BaseVariationManager.class);
        assertTrue(variations.getVariationFlags("game_difficulty").isNotDefault());
        TopicUpdateInfoStore stored = sdk.getDependency(TopicUpdateInfoStore.class);
        TimedEvent record = stored.find("game_difficulty");
        assertNotNull(record);
        boolean easy = "game_difficulty_easy".equals(record.getCaseId());
        assertEquals(easy ? "classic" : "neon",
                variations.getVariable("game_difficulty", "board_theme", String.class));
        assertEquals(Double.valueOf(easy ? 10 : 0),
                variations.getVariable("game_difficulty", "move_bonus", Double.class));
        assertNotNull(stored.find("shop_offer"));
    }

    @Test
    public void foregroundFetchesAreThrottledAndNeedTheSessionUnlessRetried() throws Exception {
        start(null);
        handler.handleEvent(EventType.FOREGROUND);
        assertTrue(awaitFetch(null));
        Long first = settings.getLastFetchTime();

        // Within the foreground interval the second request is dropped.
        handler.handleEvent(EventType.FOREGROUND);
        assertEquals(false, awaitFetch(first));

        // With no session running only a retry goes out.
        telemetry.endSession(1000);
        handler.handleEvent(EventType.FORCED);
        assertEquals(false, awaitFetch(first));
        handler.handleEvent(EventType.RETRY);
        assertTrue(awaitFetch(first));
    }

    @Test
    public void missingTopicsAreRetriedAtTheBackOffCheckpoints() throws Exception {
        // The server lacks one of the planned topics, so the retry timer keeps running.
        start("shop_offer");
        long start = System.currentTimeMillis() - 100_000;
        // The session start's own fetch lands first, so the forced one is not queued behind it
        // and landing after the last-fetch times set below.
        awaitFetch(null);
        Long before = settings.getLastFetchTime();
        handler.handleEvent(EventType.FORCED);
        assertTrue(awaitFetch(before));

        // Checkpoints fall 30 s, 60 s and 120 s after the first launch. A fetch made after the
        // last checkpoint that has passed (60 s) waits for the next one.
        long afterCheckpoint = start + 65_000;
        settings.edit().setLastFetchTime(afterCheckpoint).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(false, awaitFetch(afterCheckpoint));

        // A fetch made before it is retried at the next tick.
        long beforeCheckpoint = start + 55_000;
        settings.edit().setLastFetchTime(beforeCheckpoint).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(awaitFetch(beforeCheckpoint));
        assertNotEquals(Long.valueOf(beforeCheckpoint), settings.getLastFetchTime());
    }
}
