/*
 * Loads Facebook Audience Network banners as express ads. onLoad validates the placement and load
 * condition, then on the main thread maps the configured size to a Facebook AdSize, builds an
 * AdView with its listener and calls loadAd. A successful load hands the view to FacebookBannerAd
 * and clears the adView field. onRelease destroys only a view that has not been handed off yet.
 * All access to adView happens in runnables on the main handler, which orders loads, hand-offs and
 * releases.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.ExpressVendorConfig;
import net.vallara.ads.base.LoadConditions;
import net.vallara.ads.base.LoadError;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.tracking.EventTimer;
import net.vallara.ads.common.utils.HandlerManager;
import net.vallara.ads.common.utils.Logger;

public class FacebookBannerAdapter extends AcbExpressAdapter {
    private String requestId;

    public FacebookBannerAdapter(Context context, VendorConfig adConfiguration) {
        super(context, adConfiguration);
    }

    private AdView adView = null;

    /**
     * Only checks the API level (ICE_CREAM_SANDWICH_MR1 is API 15).
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }

    @Override
    public void setDefaultConfig() {
        vendorConfig.applyExpressDefaults(3600, 20, 5, 30);
    }

    @Override
    public void onLoad() {
        // The placement check runs before the load condition, so a config that lacks both fails
        // with 15, not 14.
        if (vendorConfig.getPlacementIds().length < 1) {
            Logger.error("FacebookBanner Adapter onLoad() must have PlacementId");
            onLoadFailed(LoadError.of(15));
            return;
        }

        if(!LoadConditions.isSatisfied(context, vendorConfig.getLoadCondition())){
            onLoadFailed(LoadError.of(14));
            return;
        }

        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                // This initial value is always replaced by one of the two accepted sizes, or the
                // method returns.
                AdSize networkSize = AdSize.BANNER_HEIGHT_50;

                ExpressVendorConfig.Size configuredSize = ((ExpressVendorConfig) vendorConfig).getAdSize();

                // Only 300x250 and 320x50 are supported
                if (configuredSize.getWidth() == 300 && configuredSize.getHeight() == 250) {
                    networkSize = AdSize.RECTANGLE_HEIGHT_250;
                } else if (configuredSize.getWidth() == 320 && configuredSize.getHeight() == 50) {
                    networkSize = AdSize.BANNER_HEIGHT_50;
                } else {
                    // Any other size, for example 728x90, fails with error 16 before an AdView is
                    // created or a request is timed.
                    onLoadFailed(LoadError.of(16));
                    return;
                }

                // Placement index 0 is the Facebook placement. Index 1, if present, is only used
                // as a test device id in debug builds.
                adView = new AdView(context, vendorConfig.getPlacementIds()[0], networkSize);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ends the same timer as onAdLoaded, so exactly one of the two closes each
                        // request.
                        EventTimer.end(requestId);
                        Logger.info(FacebookBannerAdapter.class.getName(), "adLoader onFailure : " + adError.getErrorMessage());
                        onLoadFailed(LoadError.fromVendor("Facebook Banner", adError.getErrorMessage()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        EventTimer.end(requestId);
                        // Re-posted so the hand-off runs on the main thread in order with
                        // onRelease's posted cleanup.
                        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Null when onRelease already destroyed the view, or when it was
                                // handed off; no ads are then reported.
                                if (adView == null) {
                                    return;
                                }
                                List nativeAdsList = new ArrayList<>();
                                nativeAdsList.add(new FacebookBannerAd(vendorConfig, adView));

                                // Cleared before reporting so a later onRelease does not destroy a
                                // view that FacebookBannerAd now owns.
                                adView = null;

                                onAdsLoaded(nativeAdsList);
                            }
                        });
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // Debug-only: registers placement index 1 as a test device when it is present and
                // non-empty.
                if (Logger.isDebugEnabled() && vendorConfig.getPlacementIds().length > 1
                        && !TextUtils.isEmpty(vendorConfig.getPlacementIds()[1])) {
                    AdSettings.addTestDevice(vendorConfig.getPlacementIds()[1]);
                }

                // onRequestStart and the timer come before loadAd. Anything thrown, including by
                // them, becomes error 9 with the stack trace in the message.
                try {
                    onRequestStart();
                    requestId = EventTimer.start("adapter_request_async", "vendor", "FACEBOOKBANNER");
                    adView.loadAd();
                } catch (final Throwable throwable) {
                    onLoadFailed(LoadError.withMessage(9,
                            "Unexpected exception " + (throwable == null ? "exception=null"
                                    : Log.getStackTraceString(throwable))));
                }
            }
        });
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Posted so it runs after any hand-off already queued. The listener is detached after
        // destroy, so the released view reports nothing more.
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }
}
