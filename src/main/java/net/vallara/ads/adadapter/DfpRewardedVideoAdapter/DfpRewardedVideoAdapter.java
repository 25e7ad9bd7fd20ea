/*
 * Reuses the Admob rewarded video adapter for this vendor. Construction, both SDK init entry
 * points and the initialized check go straight to the parent, so the only behaviour of its own is
 * the default configuration set in setDefaultConfig. Initialization state is therefore whatever
 * the parent tracks.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import net.vallara.ads.adadapter.AdmobRewardedVideoAdapter.AdmobRewardedVideoAdapter;
import net.vallara.ads.base.VendorConfig;

public class DfpRewardedVideoAdapter extends AdmobRewardedVideoAdapter {
    public DfpRewardedVideoAdapter(Context context, VendorConfig configuration) {
        super(context, configuration);
    }

    public static boolean initSDK(Context context) {
        return AdmobRewardedVideoAdapter.initSDK(context);
    }

    public static void initializeSDK(Application application, Runnable finishContinuation) {
        AdmobRewardedVideoAdapter.initializeSDK(application, finishContinuation);
    }

    @Override
    protected boolean isSdkInitialized() {
        return super.isSdkInitialized();
    }

    @Override
    public void setDefaultConfig() {
        vendorConfig.applyDefaults(1800, -1, -1);
    }
}
