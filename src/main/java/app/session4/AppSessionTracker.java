/*
 * Tracks app foreground sessions from activity start and stop calls. A counter of started
 * activities opens a session when it rises from zero. When it falls back to zero, the session ends
 * at once on home or back, or else after a configurable delay through an alarm or a timer. Session
 * count, first start time, last end time and total usage seconds are persisted in the default
 * preference store. Start and end are announced as package-scoped broadcasts unless broadcasting
 * is off. One instance is shared through getInstance, and the activity callbacks and end methods
 * are synchronized on it.
 */
package app.session4;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import appinfo.AppVersion;
import com.pelvinia.app.framework.FrameworkApplication;
import config.ConfigFacade;
import stats.SessionEvents;
import app.timer.RepeatingTask;
import app.util.AppVersionInfo;
import app.prefs.PreferenceStore;

public class AppSessionTracker {

	/**
	 * Single shared tracker, created lazily on the first getInstance call.
	 */
	private static AppSessionTracker instance;

	private boolean sessionActive = false;
	private AlarmManager alarmManager;
	/**
	 * Number of activities started and not yet stopped; onActivityStop keeps it at or above zero.
	 */
	private int activityCounter;
	private Context context;

	/**
	 * Gates the start and end broadcasts; both startSession and endSession read it while holding a
	 * lock on this object.
	 */
	private Boolean sessionBroadcastEnabled = true;
	private Object pendingToken = null;

	private int sessionId;

	/**
	 * Replaced with a fresh instance on every onActivityStart after the old one is cancelled.
	 */
	private RepeatingTask sessionTimer;
	private PendingIntent sessionEndIntent;
	private long firstSessionStartTime;
	private long lastSessionEndTime;
	/**
	 * Accumulated foreground time in whole seconds, persisted on each session end.
	 */
	private float totalUsageSeconds;
	private HomeKeyWatcher homeKeyWatcher;

	private long sessionStartMillis;	
	/**
	 * Held only in memory, so the version string is written at most once per tracker instance, on
	 * its first session end.
	 */
	private boolean versionInfoSaved;

	/**
	 * Later calls return the existing instance and ignore their argument; a null context on the
	 * first call falls back to the framework application context.
	 */
	public static synchronized AppSessionTracker getInstance(Context context) {
		if (null == instance) {
			Context tmpContext = context;
			if (tmpContext == null) {
				tmpContext = FrameworkApplication.getAppContext();
			}
			instance = new AppSessionTracker(tmpContext);
		}
		return instance;
	}

	private AppSessionTracker(Context context) {
		this.context = context;
		// Persisted values default to zero on a fresh install, which loadSessionInfo treats as no
		// first session yet.
		this.firstSessionStartTime = PreferenceStore.getDefault(context).getLong("hs.app.session.first_session_start_time", 0);
		this.lastSessionEndTime = PreferenceStore.getDefault(context).getLong("hs.app.session.last_session_end_time", 0);
		this.totalUsageSeconds = PreferenceStore.getDefault(context).getFloat("hs.app.session.total_usage_seconds", 0.0F);
		this.homeKeyWatcher = new HomeKeyWatcher(context);
		this. alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		this.sessionTimer = new RepeatingTask();

		Intent sessionEndIntent = new Intent("bf.app.session.PENDING_SESSION_END");
		sessionEndIntent.setPackage(context.getPackageName());
		// Same request code and intent each time, so every cancel() matches the alarm set in
		// onActivityStop.
		this.sessionEndIntent = PendingIntent.getBroadcast(context, 0, sessionEndIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	private void loadSessionInfo() {
		this.sessionStartMillis = System.currentTimeMillis();
		// Ids are a persisted running count: a stored count of 4 gives this session id 5 and
		// stores 5 back.
		this.sessionId = PreferenceStore.getDefault(context).getInt("hs.app.session.total_session_count", 0) + 1;
		PreferenceStore.getDefault(context).putInt("hs.app.session.total_session_count", sessionId);

		new StringBuilder().append("loadSessionInfo(), session id = ").append(sessionId);

		// Only the first session ever records its start time; later sessions leave it unchanged.
		if (firstSessionStartTime <= 0) {
			firstSessionStartTime = sessionStartMillis;
			PreferenceStore.getDefault(context).putLong("hs.app.session.first_session_start_time", firstSessionStartTime);
		}
	}

	private void saveSessionInfo() {
		long currentTimeMillis = System.currentTimeMillis();
		// The division is done on longs before the float conversion, so 2,500 ms adds 2.0 seconds
		// and any remainder under a second is dropped.
		float sessionDuration = (currentTimeMillis - sessionStartMillis) / 1000;

		this.totalUsageSeconds += sessionDuration;
		PreferenceStore.getDefault(context).putFloat("hs.app.session.total_usage_seconds", totalUsageSeconds);

		this.lastSessionEndTime = currentTimeMillis;
		PreferenceStore.getDefault(context).putLong("hs.app.session.last_session_end_time", lastSessionEndTime);
		new StringBuilder().append("saveSessionInfo(), totalUsageMillis: ").append(totalUsageSeconds).append(", sessionDuration:")
				.append(sessionDuration);

		// Because the flag lives only in memory, the stored string keeps the previous run's
		// version until this run's first session end, and hasVersionUpgrade compares against that
		// stored value.
		if (!versionInfoSaved) {
			AppVersionInfo info = new AppVersionInfo();
			info.versionCode = AppVersion.getVersionCode();
			info.appVersion = AppVersion.getAppVersion();
			info.osVersion = AppVersion.getOsVersion();

			PreferenceStore.getDefault(context).putString("bf.app.session.LAST_VERSION_INFO", info.toString());
			versionInfoSaved = true;
		}
	}

	/**
	 * Failures from sendBroadcast are printed and swallowed so session bookkeeping continues.
	 */
	private void sendBroadcastSafely(Intent intent) {
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Guarded by sessionActive, so a second start without an end just returns; it is called only
	 * from onActivityStart while the instance lock is held.
	 */
	private void startSession() {

		if (sessionActive) {
			new StringBuilder().append("startSession(), duplicated session START!, thread id = ")
					.append(Thread.currentThread().getId());
			return;
		}

		sessionActive = true;
		new StringBuilder().append("startSession(), start, thread id = ").append(Thread.currentThread().getId());

		loadSessionInfo();
		SessionEvents.onSessionStart();

		synchronized (sessionBroadcastEnabled) {

			if (sessionBroadcastEnabled) {
				Intent sessionStartIntent = new Intent("bf.app.session.SESSION_START");
				sessionStartIntent.setPackage(context.getPackageName());
				sessionStartIntent.putExtra("bf.app.session.SESSION_ID", sessionId);
				sendBroadcastSafely(sessionStartIntent);

				// The diverse-session broadcast is sent by default; a true config flag suppresses
				// it.
				boolean ignore = ConfigFacade.getBoolean(false, "libCommons", "DiverseSession", "AppManageDiverseSession");
				if (!ignore) {
					Intent diverseSessionStartIntent = new Intent("bf.diverse.session.SESSION_START");
					diverseSessionStartIntent.setPackage(context.getPackageName());
					sendBroadcastSafely(diverseSessionStartIntent);
				}

				pendingToken = null;
			} else {
				// Marks a start that was not announced; endSession clears it either way.
				pendingToken = new Object();
			}
		}
		new StringBuilder().append("startSession(), stop, thread id = ").append(Thread.currentThread().getId());
	}

	/**
	 * Returns at once unless a session is active. It saves usage before clearing the flag, then
	 * cancels both the alarm and the timer so no delayed end fires afterwards.
	 */
	public synchronized void endSession() {

		if (!sessionActive) {
			return;
		}
		new StringBuilder().append("endSession(), start, thread id = ").append(Thread.currentThread().getId());

		saveSessionInfo();
		SessionEvents.onSessionEnd();

		sessionActive = false;

		synchronized (sessionBroadcastEnabled) {

			if (sessionBroadcastEnabled) {
				Intent session = new Intent("bf.app.session.SESSION_END");
				session.setPackage(context.getPackageName());
				session.putExtra("bf.app.session.SESSION_ID", sessionId);
				sendBroadcastSafely(session);

				boolean ignore = ConfigFacade.getBoolean(false, "libCommons", "DiverseSession", "AppManageDiverseSession");
				if (!ignore) {
					Intent diverseSessionIntent = new Intent("bf.diverse.session.SESSION_END");
					diverseSessionIntent.setPackage(context.getPackageName());
					sendBroadcastSafely(diverseSessionIntent);
				}

			}
			pendingToken = null;
		}

		alarmManager.cancel(sessionEndIntent);
		sessionTimer.cancel();

		new StringBuilder().append("endSession(), stop, thread id = ").append(Thread.currentThread().getId());
	}

	/**
	 * Sets sessionActive so endSession always runs, even when the session had already ended.
	 */
	public synchronized void forceEndSession() {
		activityCounter = 0;
		sessionActive = true;
		endSession();
	}

	public int getSessionId() {
		return sessionId;
	}

	public long getFirstSessionStartTime() {
		return firstSessionStartTime;
	}

	public float getTotalUsageSeconds() {
		return totalUsageSeconds;
	}

	/**
	 * Reports true only while a session is active and the current version code is greater than the
	 * one stored at an earlier session end; it gives false when parse returns null.
	 */
	public boolean hasVersionUpgrade() {

		if (!this.isSessionActive()) {
			return false;
		}
		String infoString = PreferenceStore.getDefault(context).getString("bf.app.session.LAST_VERSION_INFO", null);

		AppVersionInfo info = AppVersionInfo.parse(infoString);
		if (info != null && AppVersion.getVersionCode() > info.versionCode) {
			return true;
		}
		return false;
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	/**
	 * Cancelling the pending timer and alarm first lets an activity shown within the end delay
	 * continue the current session instead of ending it.
	 */
	public synchronized void onActivityStart(Activity activity) {
		new StringBuilder().append("onActivityStart(), start, activity = ").append(activity).append(", thread id = ")
				.append(Thread.currentThread().getId());

		try {
			sessionTimer.cancel();
			sessionTimer = new RepeatingTask();
			alarmManager.cancel(sessionEndIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the step up from zero started activities opens a session and starts watching for
		// the home key.
		if (activityCounter == 0) {
			homeKeyWatcher.startListening();
			new StringBuilder().append("onActivityStart(), application goes to front, current time: ")
					.append(SystemClock.elapsedRealtime()).append(", thread id = ")
					.append(Thread.currentThread().getId());
			startSession();
		}
		activityCounter++;

		new StringBuilder().append("onActivityStart(), end(), activityCounter = ").append(activityCounter).append(", thread id = ")
				.append(Thread.currentThread().getId());
	}

	public synchronized void onActivityStop(Activity activity, boolean isBackPressed) {
		new StringBuilder().append("onActivityStop(), start, activity counter = ").append(activityCounter).append(", thread id = ")
				.append(Thread.currentThread().getId());

		// Clamping at zero keeps an unmatched stop from leaving the counter negative, so the next
		// start still sees zero and opens a session.
		activityCounter--;
		if (activityCounter < 0) {
			activityCounter = 0;
		}

		if (activityCounter == 0) {

			homeKeyWatcher.stopListening();

			// The home flag is read after stopListening, which leaves it set; home or back ends
			// the session right away.
			if (homeKeyWatcher.getHomeKeyPressed() || isBackPressed) {
				endSession();
			} else {
				// The delay is configured in seconds and converted, so the default 10 becomes
				// 10,000 ms.
				int time = 10;
				time = ConfigFacade.getInt(time, "System", "SessionEndConfig", "Timeout");
				time *= 1000; // -> millisec

				int timerType = 1;
				timerType = ConfigFacade.getInt(timerType, "System", "SessionEndConfig", "TriggerType");
				// Type 1, the default, schedules the PENDING_SESSION_END broadcast with the alarm
				// manager on the elapsed-realtime clock, waking the device; any other type posts
				// forceEndSession to the main looper through the timer.
				if (timerType == 1) {
					try {
						alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, sessionEndIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sessionTimer.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread after the delay unless onActivityStart
							// cancels the timer first.
							forceEndSession();
						}
					}, time, new Handler(Looper.getMainLooper()));
				}
			}
		}

		new StringBuilder().append("onActivityStop(), end, activityCounter = ").append(activityCounter)
				.append(", isHomeKeyPressed = ").append(homeKeyWatcher.getHomeKeyPressed()).append(", isBackPressed = ").append(isBackPressed)
				.append(", thread id = ").append(Thread.currentThread().getId());
	}

}
