package com.mitaza.jewelpuzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.briverex.alliance.core.AutopilotProvider;
import com.briverex.alliance.session.ContentProviderUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SdkServer;

/**
 * The remote topics reaching the game, as the manifest starts H5Application, with the server
 * stand-in on loopback. A class of its own: the app's session tracking follows the first
 * Application of the process (one JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
public class H5ApplicationTopicsTest {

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
  public void theNineTopicsReachTheGameOnceEach() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    int before = UnityPlayer.getMessages().size();
    // The game's activity starts the session, and the SDK fetches the topics.
    Robolectric.buildActivity(Activity.class).setup();
    idleUntil(() -> UnityPlayer.getMessages().size() >= before + 9);

    Set<String> fetched = new HashSet<>();
    for (String[] message : UnityPlayer.getMessages().subList(before, before + 9)) {
      if (message[1].equals("SetConfigFlag")) {
        assertEquals("true", message[2]);
      } else {
        assertEquals("OnConfigFetched", message[1]);
        fetched.add(message[2]);
      }
    }
    assertEquals(new HashSet<>(Arrays.asList("topic-8c4cu59nz", "topic-8mu9rqli3", "topic-8kiwr54pb",
        "topic-8k996hkn3", "topic-8lk9ijstx", "topic-8q3dtsb6x", "topic-97webi5id", "topic-982lfpxph")), fetched);

    // The next fetch reaches only a listener registered anew.
    H5Application.fetchConfig("topic-8mu9rqli3");
    ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context), "CALL_REFRESH_CONFIG", null, new Bundle());
    idleUntil(() -> UnityPlayer.getMessages().size() > before + 9);
    shadowOf(Looper.getMainLooper()).idle();
    List<String[]> all = UnityPlayer.getMessages();
    assertEquals(before + 10, all.size());
    assertEquals("topic-8mu9rqli3", all.get(before + 9)[2]);
  }

  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int waited = 0; waited < 10000 && !done.getAsBoolean(); waited += 10) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
