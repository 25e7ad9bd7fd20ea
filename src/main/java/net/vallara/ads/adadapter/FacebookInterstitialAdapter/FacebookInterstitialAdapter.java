/*
 * Loads Facebook Audience Network interstitials. onLoad checks the load condition, then on the
 * main thread creates an InterstitialAd for the first placement, attaches the shared adListener
 * and loads it with CacheFlag.ALL. On success the listener hands the ad to FacebookInterstitialAd
 * and clears the interstitialAd field. onRelease destroys only an ad that has not been handed off
 * yet. Clicks, impressions, display and dismissal are ignored by this adapter.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.LoadConditions;
import net.vallara.ads.base.LoadError;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.tracking.EventTimer;
import net.vallara.ads.common.utils.HandlerManager;
import net.vallara.ads.common.utils.Logger;

public class FacebookInterstitialAdapter extends AcbInterstitialAdapter {
    private InterstitialAd interstitialAd;
    private String requestId;

    public FacebookInterstitialAdapter(Context context, VendorConfig adConfiguration) {
        super(context, adConfiguration);
    }

    /**
     * Only checks the API level (ICE_CREAM_SANDWICH_MR1 is API 15).
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.debug("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    @Override
    public void setDefaultConfig() {
        vendorConfig.applyDefaults(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // The condition is checked synchronously. Failure takes the else branch at the end and
        // reports error 14 without posting.
        if (LoadConditions.isSatisfied(context, vendorConfig.getLoadCondition())) {
            HandlerManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] placementIds = vendorConfig.getPlacementIds();
                        // An empty placement list fails with 15. Otherwise placement index 0 is
                        // used and the rest are ignored.
                        if (placementIds.length > 0) {
                            interstitialAd = new InterstitialAd(context, vendorConfig.getPlacementIds()[0]);
                            interstitialAd.setAdListener(adListener);
                            onRequestStart();
                            requestId = EventTimer.start("adapter_request_async", "vendor", "FACEBOOKINTERSTITIAL");
                            interstitialAd.loadAd(CacheFlag.ALL);
                        } else {
                            Logger.error("Facebook Interstitial Adapter onLoad() must have plamentId");
                            onLoadFailed(LoadError.of(15));
                        }
                    } catch (Throwable throwable) {
                        // Anything thrown while creating or starting the request becomes error 9
                        // with the stack trace in the message.
                        onLoadFailed(LoadError.withMessage(9,
                                "Unexpected exception " + (throwable == null ? "exception=null"
                                    : Log.getStackTraceString(throwable))));
                    }
                }
            });
        } else {
            onLoadFailed(LoadError.of(14));
        }
    }

    /**
     * One listener instance is shared by every request this adapter makes. It reads the
     * interstitialAd field rather than its ad argument when building the result.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Ends the request timer and forwards Facebook's error message as a vendor error.
            EventTimer.end(requestId);
            onLoadFailed(LoadError.fromVendor("Facebook Interstitial", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            EventTimer.end(requestId);
            // Posted to the main thread so the hand-off is ordered with onRelease's posted
            // cleanup.
            HandlerManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + ad);
                    }
                    // interstitialAd is null when onRelease ran first; that case, or a null ad, is
                    // reported as error 20.
                    if (ad != null && interstitialAd != null) {
                        Logger.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
                        FacebookInterstitialAd acbFacebookInterstitialAd = new FacebookInterstitialAd(vendorConfig, interstitialAd);
                        ArrayList acbNativeAdList = new ArrayList<>();
                        acbNativeAdList.add(acbFacebookInterstitialAd);

                        // Cleared so a later onRelease does not destroy the ad that
                        // FacebookInterstitialAd now holds.
                        interstitialAd = null;
                        onAdsLoaded(acbNativeAdList);
                    } else {
                        Logger.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        onLoadFailed(LoadError.of(20));
                    }
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }
    };

    @Override
    public void onRelease() {
        super.onRelease();
        // Posted to the main handler, so it runs after any success hand-off already queued and
        // destroys only an ad still held here.
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            }
        });
    }
}
