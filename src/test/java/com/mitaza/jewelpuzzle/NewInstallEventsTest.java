package com.mitaza.jewelpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.briverex.alliance.core.AutopilotProvider;
import com.briverex.alliance.session.ContentProviderUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import autopilot.Autopilot;
import autopilot.AutopilotTopic;
import server.SdkServer;

/**
 * A fresh install, as the manifest starts H5Application: the game's events wait while the install
 * is new and reach the server stand-in once the SDK's first fetch succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class NewInstallEventsTest {

  private SdkServer server;

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void eventsOfANewInstallGoOutAsKeptOnceTheFirstFetchSucceeds() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The session starts with no server: the fetch fails and the install stays new.
    Robolectric.buildActivity(Activity.class).setup();
    AutopilotTopic difficulty = Autopilot.getInstance().getTopic("game_difficulty");
    difficulty.getDouble("move_bonus", 0);
    difficulty.putDouble("level_start", 1.0);
    idleUntil(() -> false, 1000);

    server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
    ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context), "CALL_REFRESH_CONFIG", null, new Bundle());
    idleUntil(() -> submitted("level_start") != null, 10000);
    JsonObject kept = submitted("level_start");
    assertTrue(kept.get("needToFix").getAsBoolean());

    // From now on the install is a returning one: a frequent event goes out at once, unmarked.
    difficulty.putDouble("level_fail", 1.0);
    idleUntil(() -> submitted("level_fail") != null, 10000);
    assertNull(submitted("level_fail").get("needToFix"));
    assertEquals(1, count("level_start"));
  }

  private JsonObject submitted(String name) {
    for (JsonObject event : server.getSubmittedEvents()) {
      if (event.get("name").getAsString().equals(name)) {
        return event;
      }
    }
    return null;
  }

  private int count(String name) {
    int count = 0;
    for (JsonObject event : server.getSubmittedEvents()) {
      count += event.get("name").getAsString().equals(name) ? 1 : 0;
    }
    return count;
  }

  private static void idleUntil(BooleanSupplier done, int millis) throws InterruptedException {
    for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 10) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
