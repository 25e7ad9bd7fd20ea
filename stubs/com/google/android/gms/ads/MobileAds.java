/*
 * Stand-in for Google Mobile Ads' MobileAds (an AAR and an ad service that is not here). There
 * are no ad networks to start, so initialize reports completion on the main thread at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    final InitializationStatus status = new InitializationStatus();
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
  }
}
