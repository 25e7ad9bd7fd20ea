package com.mitaza.jewelpuzzle;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import autopilot.Autopilot;
import autopilot.AutopilotTopic;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on this machine (README: "Start the program"). Robolectric plays the
 * Android host: it creates the application from the manifest and opens an activity as the user
 * would; the server stand-in from stubs/ answers on loopback. The main looper runs for a while,
 * then this prints what the game was told and what the server received.
 */
public class StartApp {
  private static final long RUN_MILLIS = 10_000;

  public static void main(String[] args) throws IOException {
    SdkServer server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
    Result result = JUnitCore.runClasses(Host.class);
    result.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.out.println("the server received these events:");
    for (JsonObject event : server.getSubmittedEvents()) {
      System.out.println("  " + event);
    }
    server.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The Android side: the app as Robolectric starts it. */
  @RunWith(RobolectricTestRunner.class)
  public static class Host {
    @Test
    public void run() throws InterruptedException {
      Application app = RuntimeEnvironment.getApplication();
      System.out.println("started " + app.getClass().getName());
      // The user opens the game: a plain Activity plays the game's own (the Unity player's,
      // not here), so the SDK sees its session start.
      Robolectric.buildActivity(Activity.class).setup();
      runLooper(RUN_MILLIS / 2);
      // The game plays a level: it reads its topic's values and logs the topic's events.
      AutopilotTopic difficulty = Autopilot.getInstance().getTopic("game_difficulty");
      System.out.println("the game read move_bonus = " + difficulty.getDouble("move_bonus", 0));
      difficulty.putDouble("level_start", 1.0);
      difficulty.putDouble("level_fail", 1.0);
      runLooper(RUN_MILLIS / 2);
      System.out.println("the game was told:");
      for (String[] m : UnityPlayer.getMessages()) {
        System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
      }
    }
  }

  private static void runLooper(long millis) throws InterruptedException {
    for (long waited = 0; waited < millis; waited += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }
  }
}
