package app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelvinia.app.framework.FrameworkApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.prefs.PreferenceStore;
import server.SdkServer;

/**
 * The country code from each source in turn: SIM, network, the IP lookup on the server stand-in
 * (at the address the app's config names), then the locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class CountryCodeManagerTest {
    private final Locale locale = Locale.getDefault();
    private ShadowTelephonyManager telephony;
    private SdkServer server;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.JAPAN);
        Context context = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
        PreferenceStore.getDefault(null).putString("bf.app.countrycode.PREF_KEY_COUNTRYCODE", "");
        PreferenceStore.getDefault(null).putString("bf.app.brirenia.PREF_KEY_BRIRENIA", "");
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        if (server != null) {
            server.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
        drop();
    }

    private static void drop() throws Exception {
        Field instance = CountryCodeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new manager, as at the next start of the app. */
    private static CountryCodeManager fresh() throws Exception {
        drop();
        return CountryCodeManager.getInstance();
    }

    /**
     * Runs the main looper until the manager reports the code, or gives up after 30 s: the IP
     * lookup runs on a worker thread, which can be slow on a loaded machine.
     */
    private static String await(CountryCodeManager manager, String expected) throws InterruptedException {
        for (int i = 0; i < 3000 && !expected.equals(manager.getCountryCode()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager.getCountryCode();
    }

    /** Waits until the IP lookup has posted its answer to the main thread, then runs it. */
    private static void awaitLookup() throws InterruptedException {
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse("the IP lookup did not answer", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSimCountryComesBeforeTheNetworkCountry() throws Exception {
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        assertEquals("FR", await(fresh(), "FR"));

        telephony.setSimCountryIso("");
        PreferenceStore.getDefault(null).putString("bf.app.countrycode.PREF_KEY_COUNTRYCODE", "");
        assertEquals("DE", await(fresh(), "DE"));
    }

    @Test
    public void withoutTelephonyTheIpLookupAnswersAndWithoutThatTheLocale() throws Exception {
        server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
        assertEquals("US", await(fresh(), "US"));
        server.stop();

        // A server that knows no country for this address leaves the locale's.
        File topics = File.createTempFile("topics", ".json");
        String data = new String(Files.readAllBytes(new File(SdkServer.DEFAULT_TOPICS).toPath()), StandardCharsets.UTF_8);
        Files.write(topics.toPath(), data.replace("\"127.0.0.1\"", "\"10.0.0.1\"").getBytes(StandardCharsets.UTF_8));
        server = new SdkServer(SdkServer.DEFAULT_PORT, topics).start();
        PreferenceStore.getDefault(null).putString("bf.app.countrycode.PREF_KEY_COUNTRYCODE", "");
        shadowOf(Looper.getMainLooper()).idle();
        CountryCodeManager manager = fresh();
        awaitLookup();
        assertEquals("JP", manager.getCountryCode());
    }
}
