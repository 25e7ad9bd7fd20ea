/*
 * Application subclass that builds process-wide static state in two phases and exposes it through
 * static getters. attachBaseContext stores the context, app id, three LaunchInfo snapshots parsed
 * back from BuildInfo's JSON, the debug flag and the config asset, so all are ready before
 * onCreate. onCreate runs startup tasks, restores or creates a persisted installation UUID and
 * initialises GdprConsentManager. Only in the main process, it also starts analytics and services
 * and registers an activity callback that fixes a persisted flyer flag once. It then runs the
 * setup hooks, re-runs them on every consent-state change, and dispatches an application-created
 * event.
 */
package com.pelvinia.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import analytics.AnalyticsSetup;
import components.ComponentInitializer;
import config.ConfigFacade;
import app.events.AppEvents;
import util.AppRuntime;
import app.util.BuildInfo;
import app.util.DeviceIdentity;
import app.prefs.PreferenceStore;
import app.util.ServiceStarter;
import app.util.StartupTasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkApplication extends Application {
    /**
     * Set to this application in attachBaseContext and null before that. readProcessName's
     * fallback, isMainProcess and generateInstallationUuid all read it.
     */
    private static Context appContext;
    public static String appId;
    /**
     * The three LaunchInfo fields are filled in attachBaseContext and stay null when the matching
     * BuildInfo JSON does not parse.
     */
    private static LaunchInfo currentInfo;
    public static boolean debugMode;
    private static LaunchInfo installInfo;
    private static String installationUuid;
    public static FrameworkApplication instance;
    /**
     * Null until isMainProcess first runs; after that the answer is fixed for the life of the
     * process.
     */
    private static Boolean mainProcessCache;
    private static LaunchInfo lastInfo;
    private static String processName;
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed, so it is zero only while no
     * activity of this process exists. Only the main process changes it.
     */
    private int startedActivityCount = 0;

    /**
     * Launch snapshot that round-trips through JSON under the four key names below.
     */
    public static class LaunchInfo {
        private static String launchIdKey = "launchId";
        private static String appVersionCodeKey = "appVersionCode";
        private static String appVersionKey = "appVersion";
        private static String osVersionKey = "osVersion";
        public String appVersion;
        public int appVersionCode;
        public int launchId;
        public String osVersion;

        /**
         * Returns null for a null or empty string, or when launchId, appVersion or osVersion is
         * absent or unreadable as its type; only appVersionCode is optional and falls back to -1.
         * Example: {"launchId":3,"appVersion":"1.2","osVersion":"13"} gives launchId 3 and
         * appVersionCode -1.
         */
        static LaunchInfo fromJson(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    LaunchInfo launchInfo = new LaunchInfo();
                    launchInfo.launchId = jsonObject.getInt(launchIdKey);
                    launchInfo.appVersionCode = jsonObject.optInt(appVersionCodeKey, -1);
                    launchInfo.appVersion = jsonObject.getString(appVersionKey);
                    launchInfo.osVersion = jsonObject.getString(osVersionKey);
                    return launchInfo;
                } catch (JSONException ignored) {
                }
            }
            return null;
        }

        @Override
        public String toString() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(launchIdKey, this.launchId);
                jsonObject.put(appVersionCodeKey, this.appVersionCode);
                jsonObject.put(appVersionKey, this.appVersion);
                jsonObject.put(osVersionKey, this.osVersion);
                return jsonObject.toString();
            } catch (JSONException ignored) {
                return "";
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LaunchInfo getCurrentInfo() {
        return currentInfo;
    }

    public static String getProcessName() {
        // The name is computed lazily and cached, but an empty or null result is not kept, so each
        // later call tries again.
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessName();
        }
        return processName;
    }

    @WorkerThread
    public static String getDeviceInfo() {
        return DeviceIdentity.getDeviceInfo();
    }

    public static LaunchInfo getInstallInfo() {
        return installInfo;
    }

    public static String getInstallationUuid() {
        return installationUuid;
    }

    /**
     * Reads the stored UUID and, only when it is missing or empty, creates a random one and stores
     * it, so later launches get the same value while the preference lasts. It needs appContext, so
     * it must run after attachBaseContext.
     */
    private void generateInstallationUuid() {
        installationUuid = PreferenceStore.getDefault(appContext).getString("hs.app.application.installation_uuid", "");
        if (TextUtils.isEmpty(installationUuid)) {
            installationUuid = UUID.randomUUID().toString();
            PreferenceStore.getDefault(appContext).putString("hs.app.application.installation_uuid", installationUuid);
        }
    }

    public static boolean isMainProcess() {
        if (mainProcessCache == null) {
            // True when the process name is unknown (empty) or equals the package name; for
            // package "pkg", a process named "pkg:remote" gives false. The first answer is cached,
            // including the unknown-name case.
            mainProcessCache = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), appContext.getPackageName());
        }
        return mainProcessCache;
    }

    // Reads the name from /proc first and falls back to the running process list
    private static String readProcessName() {
        String name = null;
        // /proc/<pid>/cmdline holds the process name followed by NUL bytes, and trim removes them
        // because it strips leading and trailing chars up to U+0020. An empty file makes readLine
        // return null; the resulting NullPointerException is caught like any read error and leaves
        // name null.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")))) {
            name = bufferedReader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback: scan the running processes for this pid and take its name. If the list is null
        // or nothing matches, null is returned and getProcessName retries on its next call.
        if (TextUtils.isEmpty(name)) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses != null) {
                int myPid = android.os.Process.myPid();
                Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ActivityManager.RunningAppProcessInfo next = it.next();
                        if (next.pid == myPid) {
                            name = next.processName;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Main-process hooks run before the common ones. This runs from onCreate and again from the
     * consent listener on every state change, so each hook can run several times per process.
     */
    private void initComponents() {
        if (isMainProcess()) {
            setupMainProcess();
            setupMainProcessExtras();
        }
        setupCommon();
        setupDeferred();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // appContext is set before anything that may read it, and BuildInfo is initialised with
        // the app id before its info objects are read below.
        appContext = this;
        appId = getAppId();
        BuildInfo.init(this, appId);
        BuildInfo.attach(this);
        // BuildInfo's info objects are converted through their JSON text into this class's
        // LaunchInfo; a failed parse leaves the field null instead of throwing.
        currentInfo = LaunchInfo.fromJson(BuildInfo.getCurrentInfo().toString());
        installInfo = LaunchInfo.fromJson(BuildInfo.getInstallInfo().toString());
        lastInfo = LaunchInfo.fromJson(BuildInfo.getLastInfo().toString());
        debugMode = AppRuntime.isDebug();
        // The config asset name comes from an overridable method, so a subclass can choose another
        // asset.
        ConfigFacade.init(this, getConfigFileName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new StringBuilder().append("Application onCreate start, process name = ").append(getProcessName());
        StartupTasks.run();
        BuildInfo.onApplicationCreate(this);
        // instance is set only here, so it is still null during attachBaseContext.
        instance = this;
        generateInstallationUuid();
        ComponentInitializer.init();
        // GdprConsentManager.init may already change and announce the consent state. This class's
        // listener is added later, so those first changes do not re-run initComponents; the
        // explicit call below covers them.
        GdprConsentManager.init();
        if (isMainProcess()) {
            AnalyticsSetup.init();
            ServiceStarter.start();
            // Registered only in the main process, so the activity count and the flyer decision
            // belong to that process alone.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    int i = 0;
                    // On the first created activity, decide once whether to send the flyer, using the configured probability
                    if (startedActivityCount == 0) {
                        if (!PreferenceStore.getDefault(null).contains("com.hs.should.send.flyer")) {
                            if (new Random(System.currentTimeMillis()).nextInt(100) < ConfigFacade.getInt(100, "libCommons", "Analytics", "FlyerSendProbability")) {
                                i = 1;
                            }
                            PreferenceStore.getDefault(null).putBoolean("com.hs.should.send.flyer", i != 0);
                        }
                        PreferenceStore.getDefault(null).getBoolean("com.hs.should.send.flyer", true);
                    }
                    startedActivityCount++;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    startedActivityCount--;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            });
        }
        // Runs the setup hooks once, after the main-process pieces above are in place.
        initComponents();
        // Every consent-state change, in either direction, re-runs the setup hooks.
        GdprConsentManager.addGdprStateListener(new GdprConsentManager.GdprStateListener() {
            @Override
            public void onGdprStateChanged(GdprConsentManager.ConsentState oldState, GdprConsentManager.ConsentState newState) {
                new StringBuilder().append("BFApplication onGDPRStateChanged oldState=").append(oldState).append(" newState=").append(newState).append(" process=").append(FrameworkApplication.getProcessName());
                if (FrameworkApplication.isMainProcess() && newState != GdprConsentManager.ConsentState.ACCEPTED) {
                    GdprConsentManager.ConsentState declined = GdprConsentManager.ConsentState.DECLINED;
                }
                initComponents();
            }
        });
        // Other code is signalled only after setup and listener registration are done.
        AppEvents.dispatch("BF_APPLICATION_CREATED");
    }

    private static void setupMainProcess() {
    }

    private static void setupMainProcessExtras() {
    }

    private static void setupCommon() {
    }

    private void setupDeferred() {
    }

    /**
     * Called from attachBaseContext, before onCreate, so an override must not depend on state set
     * in onCreate. The default empty string is what BuildInfo.init receives.
     */
    protected String getAppId() {
        return "";
    }

    /**
     * The asset that config.ConfigFacade reads, read during attachBaseContext.
     */
    protected String getConfigFileName() {
        return "config-r.ya";
    }
}
