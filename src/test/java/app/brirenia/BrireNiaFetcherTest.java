/*
 * Tests BrireNiaFetcher when the server rejects the signed country lookup. A copy of the default
 * topics file is made with one key string replaced, and the server is started on that copy. A
 * cached country code is stored before the fetcher is built. The test then checks that the fetch
 * reports failure and that the cached code is still returned.
 */
package app.brirenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.pelvinia.app.framework.FrameworkApplication;

import app.prefs.PreferenceStore;
import server.SdkServer;

/**
 * The signed country lookup against the server stand-in when the server refuses the signature
 * (the answered lookup is in CountryCodeManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class BrireNiaFetcherTest {
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // server is still null if the test failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits up to about 5 seconds, idling the main looper so the callback can run. Returns the
     * success flag, or null if the callback never came.
     */
    private Boolean fetch(BrireNiaFetcher fetcher) throws InterruptedException {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        fetcher.fetch(new BrireNiaFetcher.Callback() {
            @Override
            public void onResult(boolean success, BrireNiaFetcher f) {
                result.set(success);
            }
        }, null);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void aRefusedSignatureKeepsTheCachedCode() throws Exception {
        File topics = File.createTempFile("topics", ".json");
        String data = new String(Files.readAllBytes(new File(SdkServer.DEFAULT_TOPICS).toPath()), StandardCharsets.UTF_8);
        // The server gets a key that differs from the client's, so it refuses the signature.
        Files.write(topics.toPath(), data.replace("local-country-key", "another-key").getBytes(StandardCharsets.UTF_8));
        server = new SdkServer(SdkServer.DEFAULT_PORT, topics).start();
        // The cached code is stored before the fetcher is built, so the fetcher starts with FR.
        PreferenceStore.getDefault(null).putString("bf.app.brirenia.PREF_KEY_BRIRENIA", "FR");
        BrireNiaFetcher fetcher = new BrireNiaFetcher(app);

        assertFalse(fetch(fetcher));
        assertEquals("FR", fetcher.getCachedCountryCode());
    }
}
