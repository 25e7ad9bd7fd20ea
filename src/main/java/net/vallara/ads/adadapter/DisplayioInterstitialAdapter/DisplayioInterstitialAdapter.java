/*
 * Loads interstitial ads through the display.io SDK in two stages. initializeSDK reads an app id
 * from remote config and starts the SDK once, on the main thread. A static flag records success
 * and gates isSdkInitialized. onLoad checks the load condition, requests an ad for the first
 * placement and hands the result to adReceivedListener. That listener starts loading the received
 * ad with adLoadListener, which wraps the loaded ad and reports it through onAdsLoaded. Each stage
 * reports failure through onLoadFailed, and requestId times the request from its start until
 * either listener ends it.
 */
package net.vallara.ads.adadapter.DisplayioInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.e.a.c.f;

import io.display.sdk.d.c;
import io.display.sdk.d.d;
import io.display.sdk.d_2;

import java.util.ArrayList;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.LoadConditions;
import net.vallara.ads.base.LoadError;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.tracking.EventTimer;
import net.vallara.ads.common.utils.HandlerManager;
import net.vallara.ads.common.utils.Logger;

public class DisplayioInterstitialAdapter extends AcbInterstitialAdapter {

    private DisplayioInterstitialAd ad;

    public DisplayioInterstitialAdapter(Context context, VendorConfig generalConfiguration) {
        super(context, generalConfiguration);
    }

    /**
     * Shared by every instance. It is set to true only by the init success callback and reset by
     * the failure callback, so an app id that was missing or a failed init lets a later
     * initializeSDK call try again.
     */
    private static boolean initialized = false;

    private String requestId;

    /**
     * Only checks the API level (Gingerbread is API 9). It does not touch the SDK.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! DisplayIO Interstitial support version is 9");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable finishContinuation) {
        // Already initialized: the continuation runs right away on the caller's thread, not on the
        // main handler.
        if (initialized) {
            if (finishContinuation != null) {
                finishContinuation.run();
            }
            return;
        }

        // Defaults to an empty string when the remote config has no value. The empty check below
        // then skips init but still runs the continuation.
        final String appId = RemoteConfig.getString("", new String[] {"adAdapter", "displayiointerstitial", "appid"});
        if (TextUtils.isEmpty(appId)) {
            if (finishContinuation != null) {
                finishContinuation.run();
            }
            return;
        }
        // Init is posted to the main handler, so the continuation runs later on that thread rather
        // than on the caller's.
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the posted runnable, since a success callback may have set
                // the flag after this runnable was queued.
                if (!initialized && !TextUtils.isEmpty(appId)) {
                    // The timing token is ended by whichever of the two callbacks fires.
                    final String initToken = EventTimer.start("adapter_init", "vendor", "DISPLAYIO");
                            d_2.c().a(application.getApplicationContext(), appId, new d() {
                                @Override
                                public void a() {
                                    initialized = true;
                                    EventTimer.end(initToken);
                                }

                                @Override
                                public void a(String status) {
                                    initialized = false;
                                    try {
                                        // Failures while reporting are swallowed so the timer
                                        // below is still ended.
                                        f.f().a(new InitFailedException(status));
                                    } catch (Throwable e) {
                                        // Reporting the failure is best effort only
                                    }
                                    EventTimer.end(initToken);
                                }
                            });
                    Logger.info("DisplayioInterstitial", "DisplayIOInterstitialAdapter initialize");
                }
                // Runs whether or not init started, and without waiting for either callback, so
                // callers cannot rely on the SDK being ready here.
                if (finishContinuation != null) {
                    finishContinuation.run();
                }
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return initialized;
    }

    @Override
    public void setDefaultConfig() {
        vendorConfig.applyDefaults(7200, 0, 1);
    }

    @Override
    public void onLoad() {
        // Fails synchronously with error 14 before any work is posted to the main thread.
        if (!LoadConditions.isSatisfied(context, vendorConfig.getLoadCondition())) {
            onLoadFailed(LoadError.of(14));
            return;
        }
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String[] placementIds = vendorConfig.getPlacementIds();
                // Only the first placement is used. An empty array gives null, which the check
                // below turns into error 15.
                String placementId = placementIds.length > 0 ? placementIds[0] : null;

                if (!TextUtils.isEmpty(placementId)) {
                    try {
                        io.display.sdk.b_2 interstitialAdLoader = d_2.c()
                                .a(placementId).a();
                        interstitialAdLoader.a(adReceivedListener);
                        onRequestStart();
                        // Started just before the request, so the time covers only the vendor
                        // round trip. Both listeners end it.
                        requestId = EventTimer.start("adapter_request", "vendor", "DISPLAYIOINTERSTITIAL");
                        interstitialAdLoader.a();
                    } catch (io.display.sdk.c.b_2 e) {
                        e.printStackTrace();
                        onLoadFailed(LoadError.withMessage(9, "requestAd() exception: " + e));
                    }
                } else {
                    onLoadFailed(LoadError.of(15));
                }
            }
        });
    }


    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * First stage. a() with no argument means no ads: it ends the timer and fails. The
     * one-argument a() attaches adLoadListener and calls a() on the received object to start
     * loading it. A thrown exception there becomes error 9.
     */
    private c adReceivedListener = new c() {

        @Override
        public void a() {
            Logger.trace("DisplayioInterstitialonNoAds");
            EventTimer.end(requestId);
            onLoadFailed(LoadError.fromVendor("DisplayioInterstitial", "No Ads"));
        }

        @Override
        public void a(io.display.sdk.a_2 displayAd) {
            Logger.trace("DisplayioInterstitialonAdReceived");
            displayAd.a(adLoadListener);
            try {
                displayAd.a();
            } catch (io.display.sdk.c.b_2 e) {
                e.printStackTrace();
                onLoadFailed(LoadError.withMessage(9, "loadAd() exception: " + e));
            }
        }
    };

    /**
     * Second stage. A load failure ends the timer and reports a vendor error. Success keeps the
     * wrapped ad in the ad field and reports it as a one-element list.
     */
    private io.display.sdk.d.b_2 adLoadListener = new io.display.sdk.d.b_2() {

        @Override
        public void a() {
            Logger.trace("DisplayioInterstitialonFailedToLoad");
            EventTimer.end(requestId);
            onLoadFailed(LoadError.fromVendor("DisplayioInterstitial", "Ad Failed To Load"));
        }

        @Override
        public void a(io.display.sdk.a.a_2 displayAd) {
            EventTimer.end(requestId);
            Logger.trace("DisplayioInterstitialonLoaded");
            ad = new DisplayioInterstitialAd(vendorConfig, displayAd, context);
            ArrayList nativeAdsList = new ArrayList<>();
            nativeAdsList.add(ad);
            onAdsLoaded(nativeAdsList);
        }

    };

    /**
     * Wraps the SDK's failure status string so it can be passed to the reporting call in the init
     * failure callback.
     */
    private static class InitFailedException extends Exception {
        InitFailedException(String message) {
            super(message);
        }
    }
}
