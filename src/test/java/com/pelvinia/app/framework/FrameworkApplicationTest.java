/*
 * Checks what the manifest's Application sets up as Robolectric starts it: the launch and install
 * info, an installation UUID kept in the default preference store, configuration values read
 * through ConfigFacade, and the flyer flag drawn when an activity is created. Each test gets a new
 * Application, but static singletons outlive it, so tearDown clears them through FreshStart before
 * the next test runs.
 */
package com.pelvinia.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;
import config.ConfigFacade;

/**
 * The framework's start, as Robolectric creates the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkApplicationTest {
    /**
     * The preference key that holds the flyer decision; the tests clear, preset and read it
     * directly.
     */
    private static final String FLYER_KEY = "com.hs.should.send.flyer";

    @After
    public void tearDown() throws Exception {
        // Without this the next test's Application would find the previous test's preference store
        // and listeners still in place.
        FreshStart.reset();
    }

    @Test
    public void startRecordsLaunchInfoInstallationUuidAndConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FrameworkApplication);

        FrameworkApplication.LaunchInfo current = FrameworkApplication.getCurrentInfo();
        assertNotNull(current);
        assertTrue(current.launchId >= 1);
        assertEquals(Build.VERSION.RELEASE, current.osVersion);
        assertNotNull(current.appVersion);
        assertNotNull(FrameworkApplication.getInstallInfo());

        String uuid = FrameworkApplication.getInstallationUuid();
        // Parsing and printing the id again gives back the same text only for a canonical UUID
        // string.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // The id is also persisted under this key, so later launches can read it back.
        assertEquals(uuid, PreferenceStore.getDefault(null).getString("hs.app.application.installation_uuid", ""));

        // config-r.ya sets 30 seconds where the code's default is 10
        assertEquals(30, ConfigFacade.getInt(10, "System", "SessionEndConfig", "Timeout"));
        // The dotted path reaches the same entry as the segmented form.
        assertEquals(30, ConfigFacade.getInt(10, "System.SessionEndConfig.Timeout"));
        // A key missing from the configuration yields the default passed in.
        assertEquals("none", ConfigFacade.getStringValue("none", "System.SessionEndConfig.Missing"));
    }

    @Test
    public void firstActivityDrawsTheFlyerFlag() {
        PreferenceStore prefs = PreferenceStore.getDefault(null);
        // The key starts absent, so the flag seen afterwards was drawn during this activity's
        // creation.
        prefs.clear();

        Robolectric.buildActivity(Activity.class).create();

        // config-r.ya gives a probability of 100
        assertTrue(prefs.contains(FLYER_KEY));
        assertTrue(prefs.getBoolean(FLYER_KEY, false));
    }

    @Test
    public void flyerFlagIsDrawnOncePerInstall() {
        PreferenceStore prefs = PreferenceStore.getDefault(null);
        // Presetting false marks the flag as already drawn; with a probability of 100 a fresh draw
        // would give true, so a true afterwards would show a second draw.
        prefs.putBoolean(FLYER_KEY, false);

        Robolectric.buildActivity(Activity.class).create().destroy();
        Robolectric.buildActivity(Activity.class).create();

        assertFalse(prefs.getBoolean(FLYER_KEY, true));
    }
}
