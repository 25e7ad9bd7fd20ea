/*
 * Stand-in for SafeDK's Logger (the instrumentation its build step adds; not served anywhere).
 * It writes the instrumentation's trace lines to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
  private static final String TAG = "SafeDK";

  public static int d(String message) {
    return Log.d(TAG, message);
  }
}
