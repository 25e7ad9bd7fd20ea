package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import autopilot.Autopilot;
import server.SdkServer;

/**
 * The custom audience the app sets through the client API, as the manifest starts the app with
 * the server stand-in: the SDK keeps the values its bundled definitions allow (player_level a
 * number, payer_type a level), sends them with the next fetch and keeps them after it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAudienceTest {

    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAudienceGoesWithTheNextFetchAndOutlivesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The session's fetch ends the install's new-user phase.
        Robolectric.buildActivity(Activity.class).setup();
        idleUntil(() -> server.getFetches().size() == 1);
        idleUntil(() -> false);

        Autopilot.getInstance().getCustomAudience().edit()
                .putDouble("player_level", 12)
                .putInt("payer_type", 2)
                .putString("player_level", "twelve")
                .apply();
        idleUntil(() -> server.getFetches().size() == 2);
        idleUntil(() -> false);

        List<JsonObject> fetches = server.getFetches();
        JsonObject sent = fetches.get(1).getAsJsonObject("KEY_CUSTOM_USER_PROPERTY").getAsJsonObject("KEY_USER_PROPERTY");
        assertEquals(2, sent.size());
        assertEquals(12.0, sent.getAsJsonObject("player_level").get("KEY_USER_PROPERTY_VALUE").getAsDouble(), 0);
        assertEquals(2, sent.getAsJsonObject("payer_type").get("KEY_USER_PROPERTY_VALUE").getAsInt());

        // The fetch succeeded and the SDK still keeps the audience.
        String kept = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE)
                .getString("KEY_CUSTOM_USER_PROPERTY", "{}");
        assertEquals(sent, JsonParser.parseString(kept).getAsJsonObject().getAsJsonObject("KEY_USER_PROPERTY"));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int waited = 0; waited < 3000 && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
