/*
 * Ad loader that never produces an ad. loadAd logs a fixed message and reports DEVELOPER_ERROR
 * through the stored callback, so setCallback must come first; getView returns null.
 */
package com.tappx.ads;

import android.view.View;

public class FailingAdLoader implements AdLoader {

    private AdCallbacks.Callback callback;

    @Override
    public void setCallback(AdCallbacks.Callback callback, Runnable onComplete) {
        this.callback = callback;
    }

    @Override
    public void loadAd() {
        String message = "H/rVILrKlRts/uc0QGnmA4Hk17FLoSlHY2PnqDcbgWe1PU/zQugqYichQsbmZO3F";
        Logger2.log(message);
        callback.onAdFailed(AdErrorType.DEVELOPER_ERROR);
    }

    @Override
    public void onViewChanged(String method, int orientation, int scroll) {}

    @Override
    public void destroy() {}

    @Override
    public View getView() {
        return null;
    }

}
