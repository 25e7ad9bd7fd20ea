/*
 * Sets up the game's application process: it loads the multidex support and makes a one-time
 * upgrade check, then starts Autopilot, crash reporting, the WebView data directory, ads and
 * Crashlytics user keys. attachBaseContext runs first and marks existing installs as upgrade
 * users. onCreate then runs initSdk, which initializes Autopilot before any topic or user property
 * is touched. Remote topic fetches reach H5Adapter through one-shot listeners. A lifecycle
 * callback tells Unity about every activity start after the first.
 */
package com.mitaza.jewelpuzzle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import autopilot.Autopilot;
import autopilot.AutopilotConfig;
import autopilot.AutopilotTopic;

import com.appsflyer.AppsFlyerLib;
import com.pelvinia.app.framework.FrameworkApplication;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.puzzle.pool.android.ids.IDs;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import h5adapter.H5Adapter;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import anr.AnrError;
import anr.AnrWatchDog;

import app.prefs.PreferenceStore;

public class H5Application extends FrameworkApplication {

  public static final String TAG = "H5Application";
  public static String defaultValue = "";
  /**
   * Set to true at the end of initSdk, once Autopilot and its user properties are ready.
   */
  public static boolean initialized = false;

  /**
   * Shared by all activities, so only the first start in the process is skipped.
   */
  private boolean wasStarted;
  private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
      // Sends the current epoch millis as a string to Unity's PlatformBridge.OnActivityStart. The
      // first start is not reported.
      if (wasStarted == true) {
        long currentTime = System.currentTimeMillis();
        String currentTimeStr = currentTime + "";
        UnityPlayer.UnitySendMessage("PlatformBridge", "OnActivityStart", currentTimeStr);
      }
      wasStarted = true;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
  };

  /**
   * Single-threaded, so tasks given to runInBackground run one at a time in the order they were
   * submitted.
   */
  ScheduledExecutorService scheduler
        = Executors.newSingleThreadScheduledExecutor();


  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    MultiDex.install(this);

    // The isUpgradeUserSet flag makes this check run only once per install. Its result is saved in
    // h5_game_prefer.
    PreferenceStore preferences = PreferenceStore.open(base, "h5_game_prefer");
    if (!preferences.getBoolean("isUpgradeUserSet", false)) {
      boolean isUpgrade = false;

      try {
        // Either of these files already in the files directory is taken to mean data from an
        // earlier install. If File.list returns null, the loop throws and the catch block treats
        // the user as an upgrade.
        String[] fileNames = getFilesDir().list();
        for (int i = 0; i < fileNames.length; ++i) {
          if ("omid-latest.js".equals(fileNames[i]) || "ia-global.config".equals(fileNames[i])) {
            isUpgrade = true;
            break;
          }
        }

        applyUpgradeFlag(isUpgrade);
        preferences.putBoolean("isUpgradeUserSet", true);
      } catch (Exception ex) {
        applyUpgradeFlag(true);
        preferences.putBoolean("isUpgradeUserSet", true);
      }
    }
  }

  @Override
  protected String getConfigFileName() {
    return "config-r.ya";
  }


  public void runInBackground(Runnable runnable){
    scheduler.execute(runnable);
  }

  private void initSdk() {
    ArrayList<String> abConfigs = new ArrayList<>();
    // Built with an empty AB config list. Autopilot must be initialized before the topic and user
    // property calls below.
    AutopilotConfig conf = (new AutopilotConfig.Builder(this, abConfigs)).build();
    Autopilot.getInstance().initialize(conf);


    syncAdvertisingId();
    fetchRemoteTopics();


    emptyInit();
    // Marks the user properties as initialized only after the ad id polling and topic listeners
    // are registered.
    Autopilot.getInstance().getUserProperties().edit().setInitialized(true).apply();
    initialized = true;
  }

  private void startCrashReporting() {
    new AnrWatchDog()
        .disableTrace()
        .setAnrListener(H5Application::recordCrash)
        .start();
  }


  public static void emptyInit() {
  }

  private static void recordCrash(AnrError crash) {
    FirebaseCrashlytics.getInstance().recordException(crash);
  }

  @Override
  public void onCreate() {
    // SafeDK instrumentation hooks
    Logger.d("SafeDK|SafeDK: App> Lcom/mitaza/jewelpuzzle/H5Application;->onCreate()V");
    DexBridge.appClassOnCreateBefore(this);
    super.onCreate();

    IDs.instance.init(this);
    initSdk();
    startCrashReporting();
    try {
      // On API 28 and later, each process gets its own WebView data directory, for example
      // packagename plus pid 1234. Android rejects this call once a WebView is in use, so any
      // exception is swallowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        String processName = getPackageName();
        if (TextUtils.isEmpty(processName))
          processName = "pre_game";
        WebView.setDataDirectorySuffix(processName + android.os.Process.myPid());
      }
    } catch (Exception e) {
    }
    // Ads start on the scheduler thread instead of the main thread.
    runInBackground(() -> initAds());


    FirebaseCrashlytics.getInstance().setCustomKey("h5action_user_id", FrameworkApplication.getInstallationUuid());
    FirebaseCrashlytics.getInstance().setUserId(FrameworkApplication.getInstallationUuid());

    registerActivityLifecycleCallbacks(activityCallbacks);
  }

  private void initAds() {
    MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {

      }
    });
  }

  /**
   * Does nothing for an empty key, an unknown topic or a topic that is already fetched. Otherwise
   * it reports the key to H5Adapter once the fetch finishes.
   */
  private void fetchTopicIfNeeded(String topic) {
    if (topic.isEmpty()) {
      return;
    }
    AutopilotTopic task = Autopilot.getInstance().getTopic(topic);
    if (null == task) {
      return;
    }
    if (!task.getStatus().isFetched()) {
      task.setOnFetchedListener(() -> applyFetchedTopic(topic, task));
    }
  }

  private static void applyFetchedTopic(String key, AutopilotTopic task) {
    Log.d(TAG, "autopilot remote Config fetched");
    H5Adapter.getInstance().onConfigFetched(key);
    // Clearing the listener makes the callback one-shot.
    task.setOnFetchedListener(null);
  }

  /**
   * Unlike fetchTopicIfNeeded, this registers the listener even when the topic is already fetched.
   */
  public static void fetchConfig(String key) {
    if (key.isEmpty()) {
      return;
    }
    AutopilotTopic task = Autopilot.getInstance().getTopic(key);
    if (null == task) {
      return;
    }
    task.setOnFetchedListener(() -> applyFetchedConfig(key, task));
  }

  private static void applyFetchedConfig(String key, AutopilotTopic task) {
    Log.d(TAG, "autopilot remote Config fetched");
    H5Adapter.getInstance().onConfigFetched(key);
    task.setOnFetchedListener(null);
  }

  private void syncAdvertisingId() {
    PreferenceStore preferences = PreferenceStore.open(FrameworkApplication.getAppContext(), "h5_game_prefer");

    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {

      @Override
      public void run() {
        // Reads h5_game_prefer again on the main looper at each attempt.
        String cachedID = preferences.getString("custom_adid", "");

        // retry every 5 seconds until the custom ad id is stored
        if (!TextUtils.isEmpty(cachedID)) {
          Autopilot.getInstance().getUserProperties().edit().setCustomAdId(cachedID).apply();
          String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(FrameworkApplication.getAppContext());
          // A null AppsFlyer UID is stored as an empty string.
          Autopilot.getInstance().getUserProperties().edit().setAppsFlyerId(afUID != null ? afUID : "").apply();
        } else {
          // Polls every 5000 ms and stops only after a non-empty custom ad id is stored.
          handler.postDelayed(this, 5000);
        }
      }
    });
  }

  private void fetchRemoteTopics() {
    AutopilotTopic showFlagTask = Autopilot.getInstance().getTopic("topic-8i8anz65e");
    // The config flag ends up false when the topic was fetched before startup. It becomes true
    // only when the fetch finishes after this listener is registered.
    if (showFlagTask.getStatus().isFetched()) {
      H5Adapter.getInstance().setConfigFlag(false);
    } else {
      showFlagTask.setOnFetchedListener(() -> applyFetchedFlag(showFlagTask));
    }

    fetchTopicIfNeeded("topic-8c4cu59nz");
    fetchTopicIfNeeded("topic-8mu9rqli3");
    fetchTopicIfNeeded("topic-8kiwr54pb");
    fetchTopicIfNeeded("topic-8k996hkn3");

    fetchTopicIfNeeded("topic-8lk9ijstx");

    fetchTopicIfNeeded("topic-8q3dtsb6x");
    fetchTopicIfNeeded("topic-97webi5id");
    fetchTopicIfNeeded("topic-982lfpxph");
  }

  private static void applyFetchedFlag(AutopilotTopic task) {
    Log.d(TAG, "autopilot remote Config fetched");
    H5Adapter.getInstance().setConfigFlag(true);
    task.setOnFetchedListener(null);
  }

  private void applyUpgradeFlag(boolean isUpgrade) {
    // A false value leaves the user properties unchanged, so a user is never unmarked.
    if (isUpgrade) {
      Autopilot.getInstance().getUserProperties().edit().markAsUpgradeUser().apply();
    }
  }
}
