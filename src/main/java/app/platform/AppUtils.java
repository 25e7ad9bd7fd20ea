/*
 * Static helpers for app-level tasks: checking how long ago the app was first launched, reading
 * Wi-Fi state, gating on the installed version code, requesting IP information over HTTP, and
 * opening URLs or other activities. Activity launches go through startActivitySafely, which adds
 * the new-task flag when needed and shows a resource toast instead of throwing.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.pelvinia.app.framework.FrameworkApplication;
import app.http.HttpRequest;
import config.ConfigFacade;
import com.safedk.android.utils.Logger;
import com.mitaza.jewelpuzzle.R;

import java.util.Random;
import java.util.regex.Pattern;

import launch.LaunchRecord;

public final class AppUtils
{
  private static final Rect scratchRect = new Rect();
  private static final DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG);
  private static final Pattern trimPattern = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
  private static int[] debugColors = { Color.RED, Color.GREEN, Color.BLUE };
  private static int colorIndex = 0;
  private static final int[] location = new int[2];
  private static final int[] tmpSize = new int[2];
  private static int lastWifiState = -1;
  private static Random random = new Random();

  public static String getPackageName(Context context)
  {
    return context.getPackageName();
  }

  public static boolean isWithinDays(int days) {
    long now = System.currentTimeMillis();
    long first = LaunchRecord.getFirstLaunchTime();
    // The product is long because ONE_DAY_MILLIS is long; with days 3 and a first launch 50 hours
    // ago, the result is true.
    return now - first < days * DateUtils.ONE_DAY_MILLIS;
  }

  public static boolean isWifiEnabled() {
    try {
      Context context = FrameworkApplication.getAppContext();
      // A null context or a missing WifiManager throws NullPointerException, which is reported as
      // disabled.
      WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      return wifiManager.isWifiEnabled();
    } catch ( NullPointerException e ) {

    }
    return false;
  }

  public static String getWifiServiceName(Context context)
  {
    // The context argument is ignored and the constant is always returned.
    return Context.WIFI_SERVICE;
  }

  public static void openUrl(Context context, String url)
  {
    Uri uri = Uri.parse(url);
    startActivitySafely(context, new Intent("android.intent.action.VIEW", uri));
  }

  public static void requestIpInfo(final HttpRequest.FinishListener finishListener, final HttpRequest.DataListener dataListener) {
    // The request is built and started on the main thread, and its URL comes from ConfigFacade,
    // given a default address and a config key.
    AppExecutors.runOnMainThread(new Runnable()
    {
      public void run() {
        HttpRequest request = new HttpRequest(ConfigFacade.getStringValue("http://www.ip-api.com/json", "Application.GED.IPurl"));
        request.setFinishListener(finishListener);
        request.setDataListener(dataListener);
        request.start();
      }
    });
  }

  public static boolean isVersionSupported() {
    int versionCode = FrameworkApplication.getInstallInfo().appVersionCode;
    boolean bool = false;

    // Codes below 200000 need at least 104010 and higher ones need at least 204010, so 150000
    // passes and 203000 fails.
    if (versionCode < 200000)
    {
      if (versionCode >= 104010) {
        bool = true;
      }
    } else {
      bool = versionCode >= 204010;
    }

    return bool;
  }

  public static void startActivitySafely(Context context, Intent intent) {
    try {
      if (!(context instanceof Activity)) {
        // Android requires the new-task flag when an activity is started from a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      startActivityWithLog(context, intent);
    } catch (RuntimeException e) {
      ToastUtils.showResource(R.string.b);
    }
  }

  // Reports the call to SafeDK before starting the activity
  public static void startActivityWithLog(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
