/*
 * Wires a bridge SDK built from the adapter version string into ad loading. The constructor stores
 * that bridge and builds a SignalCollector on it as a. Each of the three load methods creates a
 * loader for one ad format from the context, the bridge, the slot and d, then passes a Runnable
 * that starts the load to l_2.a. Interstitial and rewarded loaders are put into b under the slot
 * id, but only after their load reports success. Banner loads pass no callback, so banner loaders
 * are never put into b.
 */
package ads.scar.adapter;

import app.signal.SignalCollector;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import scar.ScarConfig;
import ads.AdLoadCallback;
import ads.AdSlot;
import bridge.ScarBridge;
import loaders.BannerLoader;
import loaders.InterstitialLoader;
import loaders.RewardedLoader;

/**
 * Loads SCAR interstitial, banner and rewarded ads through the bridge.
 */
public class ScarAdapter extends k_2 {

    /**
     * The same bridge instance is shared by the signal collector and by every loader this adapter
     * creates.
     */
    private ScarBridge sdk;

    public ScarAdapter(d_2<m_2> unityAdListener, String gmaAdapterVersion) {
        super(unityAdListener);
        sdk = new ScarBridge(new ScarConfig(gmaAdapterVersion));
        // This must follow the sdk assignment, because the collector is built on that bridge.
        a = new SignalCollector(sdk);
    }

    @Override
    public void d(
            final Context context,
            final AdSlot adSlot,
            final h_2 interstitialAdListener) {
        // The loader is built here, outside the Runnable, so the Runnable and the load callback
        // refer to the same instance.
        final InterstitialLoader loader = new InterstitialLoader(
                context, sdk, adSlot, d, interstitialAdListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // This runs only from onAdLoaded, so a failed load leaves b unchanged; a
                        // second successful load for the same slot id replaces the earlier loader.
                        b.put(adSlot.getId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(
            final Context context,
            final RelativeLayout bannerView,
            final AdSlot adSlot,
            final int width,
            final int height,
            final g bannerAdListener) {
        final BannerLoader loader = new BannerLoader(
                context, bannerView, sdk, adSlot, width, height, d, bannerAdListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // With a null callback there is no success hook, so this banner loader is not
                // recorded in b.
                loader.load(null);
            }
        });
    }

    @Override
    public void f(
            final Context context,
            final AdSlot adSlot,
            final i_2 rewardedAdListener) {
        final RewardedLoader loader = new RewardedLoader(
                context, sdk, adSlot, d, rewardedAdListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Same rule as for interstitials: only a successful load adds the loader,
                        // keyed by slot id, and it replaces any earlier entry.
                        b.put(adSlot.getId(), loader);
                    }
                });
            }
        });
    }
}
