/*
 * Tests IDsProvider.updateIds under Robolectric, with the advertising id lookup controlled through
 * AdvertisingIdClient's static setter. update passes three callbacks that fill the test's holders
 * for the advertising id, the cuid and the install id, and waits until the install id arrives. The
 * advertising id only reaches the result after enableGaid, and noAdvertisingId sets the lookup
 * back to failing so each test starts without one.
 */
package com.puzzle.pool.android.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.briverex.alliance.id.ids.CUIDType;
import com.briverex.alliance.id.ids.IDsProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDsTest {

    /**
     * The id the lookup answers once set; the first test checks it comes back unchanged.
     */
    private static final String GAID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noAdvertisingId() {
        // null makes every later lookup throw, as with no Play services.
        AdvertisingIdClient.setAdvertisingId(null);
    }

    @Test
    public void afterTheStartTheProviderHoldsTheCuidTheInstallIdAndTheAdvertisingId() throws Exception {
        // H5Application's start (IDs.instance.init) asked once, without an advertising id.
        Pair<String, CUIDType> cuid = update(null);
        // The cuid and the install id are both non-empty and are distinct values.
        assertTrue(cuid.first.length() > 0);
        assertTrue(lastInstallId.get().length() > 0);
        assertNotEquals(cuid.first, lastInstallId.get());

        AdvertisingIdClient.setAdvertisingId(GAID);
        // The lookup is only consulted after this call; the next update then reports the id.
        IDsProvider.enableGaid(app);
        update(null);
        assertEquals(GAID, lastGaid.get());
    }

    @Test
    public void zeroAdvertisingIdIsDroppedAndAnUpgradeCuidReplacesTheCuid() throws Exception {
        AdvertisingIdClient.setAdvertisingId("00000000-0000-0000-0000-000000000000");
        IDsProvider.enableGaid(app);
        Pair<String, CUIDType> upgraded = update("legacy-cuid-1");
        assertEquals("", lastGaid.get());
        // An upgrade cuid passed in replaces the current cuid and is reported with type UUID.
        assertEquals(Pair.create("legacy-cuid-1", CUIDType.UUID), upgraded);

        // A placeholder is not sent, so the cuid stays.
        assertEquals(upgraded, update("unknown"));
    }

    /**
     * The callbacks fill these holders and the test thread reads them after the latch opens.
     */
    private final AtomicReference<String> lastGaid = new AtomicReference<>();
    private final AtomicReference<String> lastInstallId = new AtomicReference<>();

    private Pair<String, CUIDType> update(String upgradeCuid) throws InterruptedException {
        AtomicReference<Pair<String, CUIDType>> cuid = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The install id callback counts the latch down, so the wait ends once it has run.
        IDsProvider.updateIds(app, upgradeCuid, lastGaid::set, cuid::set, aiid -> {
            lastInstallId.set(aiid);
            done.countDown();
        });
        // The test fails if the install id does not arrive within 2 seconds; the returned cuid is
        // null if its callback never ran.
        assertTrue(done.await(2, TimeUnit.SECONDS));
        return cuid.get();
    }
}
