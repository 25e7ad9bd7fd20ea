/*
 * Starts the real app class under Robolectric, with one SdkServer on the default port shared by
 * the whole class through the static setup and teardown. Each test reads an outcome of the app's
 * start or lifecycle: exact log lines found by logged, the game's h5_game_prefer preferences, data
 * FirebaseCrashlytics recorded, or messages UnityPlayer received. The upgrade test swaps in
 * EarlierInstall through @Config so that a file already exists before the app starts.
 */
package com.mitaza.jewelpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import anr.AnrError;

import app.session3.ServiceManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvinia.app.framework.FrameworkApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import server.SdkServer;

/**
 * The app's jobs as the manifest starts H5Application, with the server stand-in on loopback. The
 * SDK is one per process (one JVM per test class) and keeps the first test's start: the upgrade
 * mark's test comes first in JUnit's default order (by name hash).
 */
@RunWith(RobolectricTestRunner.class)
public class H5ApplicationTest {

  private static SdkServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** An install that already holds a file an earlier version of the app left. */
  public static class EarlierInstall extends H5Application {
    @Override
    protected void attachBaseContext(Context base) {
      try {
        // Creates an empty file before super runs, so the app's start sees it already present.
        // createNewFile simply returns false if the file exists. An IOException here fails the run
        // instead of going unnoticed.
        new File(base.getFilesDir(), "omid-latest.js").createNewFile();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      super.attachBaseContext(base);
    }
  }

  private final Context context = RuntimeEnvironment.getApplication();

  private SharedPreferences gamePrefs() {
    return context.getSharedPreferences("h5_game_prefer", Context.MODE_PRIVATE);
  }

  /**
   * Matches the whole message for the tag, not a substring, and returns false when the tag has no
   * log entries.
   */
  private static boolean logged(String tag, String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }

  @Test
  @Config(application = EarlierInstall.class)
  public void anEarlierInstallReachesTheSdkAsUpgradeUserOnceAndIsNamedInCrashReports() {
    // The SDK starts with the app's provider, after attachBaseContext and before onCreate.
    assertTrue(logged("AP_App_InitOption", "This user is an upgrade user."));
    // The SDK's start took the mark (its upgrade mode).
    assertTrue(ServiceManager.isDebug());
    // Kept, so the check runs once per install.
    assertTrue(gamePrefs().getBoolean("isUpgradeUserSet", false));

    // The non-empty installation id appears both as the h5action_user_id custom key and as the
    // crash reporter's user id.
    String userId = FrameworkApplication.getInstallationUuid();
    assertFalse(userId.isEmpty());
    assertEquals(userId, FirebaseCrashlytics.getInstance().getCustomKeys().get("h5action_user_id"));
    assertEquals(userId, FirebaseCrashlytics.getInstance().getUserId());
  }

  @Test
  public void theCustomAdIdReachesTheSdkOnceTheGameStoresIt() {
    // Six seconds of main-looper time with no stored value must not set a customer id. The id
    // appears only within five more seconds after custom_adid is written, logged together with the
    // AppsFlyer id.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertFalse(logged("AP_App_UserProperty", "Set customerUserId = 'game-ad-id'"));

    gamePrefs().edit().putString("custom_adid", "game-ad-id").commit();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertTrue(logged("AP_App_UserProperty", "Set customerUserId = 'game-ad-id'"));
    String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    assertTrue(logged("AP_App_UserProperty", "Set AfId = '" + appsFlyerId + "'"));
  }

  @Test
  public void aStalledMainThreadReachesTheCrashReporter() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof H5Application);
    // Records the count of recorded exceptions first, so only an exception reported during this
    // test counts.
    int before = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();

    // The main looper runs nothing while this thread (the main thread) sleeps.
    List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
    // Sleeps the main thread itself up to 120 times at 100 ms (about 12 seconds), so the looper
    // stays blocked until a new report arrives.
    for (int i = 0; i < 120 && recorded.size() == before; i++) {
      Thread.sleep(100);
      recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
    }
    // The newest report must be an AnrError whose stack holds this method's frame, showing it
    // captured the stalled main thread.
    Throwable report = recorded.get(recorded.size() - 1);
    assertTrue(report instanceof AnrError);
    assertEquals("aStalledMainThreadReachesTheCrashReporter", findTestFrame(report));
  }

  @Test
  public void activityStartsAfterTheFirstReachTheGame() {
    // The first activity start adds no message, and the second adds exactly one.
    int before = UnityPlayer.getMessages().size();
    Robolectric.buildActivity(Activity.class).setup();
    assertEquals(before, UnityPlayer.getMessages().size());

    long from = System.currentTimeMillis();
    Robolectric.buildActivity(Activity.class).setup();
    long to = System.currentTimeMillis();

    List<String[]> messages = UnityPlayer.getMessages();
    assertEquals(before + 1, messages.size());
    String[] message = messages.get(before);
    assertEquals("PlatformBridge", message[0]);
    assertEquals("OnActivityStart", message[1]);
    // The third field is a millisecond time, and it must fall between the clock readings taken
    // around the second setup.
    long time = Long.parseLong(message[2]);
    assertTrue(time >= from && time <= to);
  }

  /**
   * Returns the method name of the first stack frame from this test class, or null if there is
   * none.
   */
  private static String findTestFrame(Throwable report) {
    for (StackTraceElement frame : report.getStackTrace()) {
      if (frame.getClassName().equals(H5ApplicationTest.class.getName())) {
        return frame.getMethodName();
      }
    }
    return null;
  }
}
