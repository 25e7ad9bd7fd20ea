/*
 * Subclass of k_2 that builds interstitial, banner and rewarded ad loaders for an ad slot. Each
 * loader is created with the QueryInfo stored under the slot's ad unit id. Its load call is then
 * wrapped in a Runnable and handed to l_2.a. Interstitial and rewarded loaders, once they report a
 * load, are put into the inherited field b under that ad unit id; banner loaders are not.
 */
package ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import admodel.AdLoadCallback;
import admodel.AdSlot;

import adstore.Store;

import adloaders.BannerAdLoader;
import adloaders.InterstitialAdLoader;
import adloaders.RewardedAdLoader;

import adquery.QueryInfoHandler;

public class ScarAdapter extends k_2 {

    /**
     * The same store is given to the QueryInfoHandler set up in the constructor and is read by
     * each load method, keyed by ad unit id.
     */
    private Store<QueryInfo> queryInfoStore = new Store<>();

    public ScarAdapter(d_2<m_2> gwHandler) {
        super(gwHandler);
        this.a = new QueryInfoHandler(queryInfoStore);
    }

    @Override
    public void d(Context context, final AdSlot adSlot, h_2 interstitialAdListener) {
        final InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(context, queryInfoStore.get(adSlot.getAdUnitId()), adSlot, d, interstitialAdListener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAdLoader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Only a load that reaches onAdLoaded registers the loader in b, so a slot
                        // whose load never reports success gets no entry there.
                        ScarAdapter.this.b.put(adSlot.getAdUnitId(), interstitialAdLoader);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context, RelativeLayout relativeLayout, final AdSlot adSlot, int bannerWidth, int bannerHeight, com.unity3d.scar.adapter.common.g bannerAdListener) {
        BannerAdLoader bannerAdLoader = new BannerAdLoader(context, queryInfoStore.get(adSlot.getAdUnitId()), relativeLayout, adSlot, bannerWidth, bannerHeight, d, bannerAdListener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                // A null callback means nothing is put into b when the banner loads.
                bannerAdLoader.load(null);
            }
        });
    }

    @Override
    public void f(Context context, final AdSlot adSlot, i_2 rewardedAdListener) {
        final RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(context, queryInfoStore.get(adSlot.getAdUnitId()), adSlot, d, rewardedAdListener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAdLoader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(adSlot.getAdUnitId(), rewardedAdLoader);
                    }
                });
            }
        });
    }
}
