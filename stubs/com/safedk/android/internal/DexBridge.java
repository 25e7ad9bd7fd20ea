/*
 * Stand-in for SafeDK's DexBridge (the instrumentation its build step adds; not served anywhere).
 * SafeDK hooks in before the application class runs onCreate; without SafeDK there is nothing to
 * hook.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
  public static void appClassOnCreateBefore(Context context) {
  }
}
