/*
 * Produces ad query signals for an ad type. It builds a request from the injected bridge and
 * passes it to the ads query generator with a callback that carries the ad unit ID and both caller
 * callbacks. The type-only entry point resolves the ad unit ID through the base class and then
 * delegates to the ad-unit variant.
 */
package app.signal;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adformat.AdType;

import adrequest.ScarBridge;

import signals.SignalCallback;
import signals.SignalCollectorBase;
import signals.SignalListener;

public class SignalCollector extends SignalCollectorBase {

    private ScarBridge requestProvider;

    public SignalCollector(ScarBridge requestProvider) {
        this.requestProvider = requestProvider;
    }

    @Override
    public void collectSignal(Context context, AdType format, com.unity3d.scar.adapter.common.a_2 gmaSignalCallback, SignalCallback unitySignalCallback) {
        String adUnitIdForFormat = getAdUnitId(format);
        collectSignalForAdUnit(context, adUnitIdForFormat, format, gmaSignalCallback, unitySignalCallback);
    }

    @Override
    public void collectSignalForAdUnit(Context context, String adUnitId, AdType format, com.unity3d.scar.adapter.common.a_2 gmaSignalCallback, SignalCallback unitySignalCallback) {
        AdRequest request = requestProvider.buildAdRequest();
        // Both caller callbacks are bundled into one listener and paired with the ad unit ID, so
        // the generator's result is handed back through them.
        QueryInfoCallback callback = new QueryInfoCallback(adUnitId, new SignalListener<>(gmaSignalCallback, unitySignalCallback));
        QueryInfo.generate(context, toAdFormat(format), request, callback);
    }

    public AdFormat toAdFormat(AdType format) {

        // Only BANNER, INTERSTITIAL and REWARDED have a direct match, and any other type maps to
        // UNKNOWN.
        switch (format) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.UNKNOWN;
        }
    }
}
