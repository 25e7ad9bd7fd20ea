/*
 * Stand-in for AppsFlyer's AppsFlyerLib (an AAR and an attribution service that is not here).
 * getAppsFlyerUID makes the install's id on first use (creation time and a random number) and
 * keeps it in the app's preferences, so it stays the same across launches.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class AppsFlyerLib {
  private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
  private static final String PREFS = "appsflyer-data";
  private static final String KEY_UID = "AF_INSTALLATION";

  public static AppsFlyerLib getInstance() {
    return INSTANCE;
  }

  public synchronized String getAppsFlyerUID(Context context) {
    if (context == null) {
      return null;
    }
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String uid = prefs.getString(KEY_UID, null);
    if (uid == null) {
      long random = new SecureRandom().nextLong() & Long.MAX_VALUE;
      uid = System.currentTimeMillis() + "-" + random;
      prefs.edit().putString(KEY_UID, uid).apply();
    }
    return uid;
  }
}
