/*
 * Loads and shows interstitial ads by wrapping an InterstitialView and forwarding its events to
 * the listener passed into loadAd. The nested factory builds these loaders and accepts only
 * InterstitialRequest sources. show does nothing until loadAd has created a view, and destroyAd
 * destroys the view and drops it.
 */
package com.tappx.ads;

import android.content.Context;

public class InterstitialLoader extends BaseLoader<InterstitialRequest> {

    public static class LoaderFactory implements BaseLoader.Factory<InterstitialRequest> {

        private final AdContext adapterSource;

        public LoaderFactory(AdContext adapterSource) {
            this.adapterSource = adapterSource;
        }

        @Override
        public BaseLoader<InterstitialRequest> create() {
            return new InterstitialLoader(adapterSource);
        }

        @Override
        public boolean accepts(AdSource source) {
            return source instanceof InterstitialRequest;
        }

    }

    private InterstitialView adapter;
    private Listener loaderListener;
    /**
     * Turns view events into loader events. Load and show failures both become INTERNAL_ERROR, and
     * expiry is not forwarded. Each call checks the listener because loadAd may have been given
     * null.
     */
    private InterstitialView.Listener adapterListener = new InterstitialView.Listener() {
        @Override
        public void onLoadFailed() {
            if (loaderListener != null) { loaderListener.onAdFailed(AdErrorType.INTERNAL_ERROR); }
        }

        @Override
        public void onAdClicked() {
            if (loaderListener != null) { loaderListener.onAdClicked(); }
        }

        @Override
        public void onAdExpired() {
        }

        @Override
        public void onShowFailed() {
            if (loaderListener != null) { loaderListener.onAdFailed(AdErrorType.INTERNAL_ERROR); }
        }

        @Override
        public void onAdShown() {
            if (loaderListener != null) { loaderListener.onAdShown(); }
        }

        @Override
        public void onAdLoaded() {
            // Passes this loader so the listener can later call show or destroy on it.
            if (loaderListener != null) { loaderListener.onAdLoaded(InterstitialLoader.this); }
        }

        @Override
        public void onAdDismissed() {
            if (loaderListener != null) { loaderListener.onAdDismissed(); }
        }
    };

    InterstitialLoader(AdContext context) {
        super(context);
    }

    @Override
    protected void destroyAd() {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void show() {
        if (adapter != null) {
            adapter.show();
        }
    }

    @Override
    protected void loadAd(Context context, Listener listener, final InterstitialRequest request) {
        loaderListener = listener;

        // Copies the request's data into the loader state before any view exists.
        getState().update(request.getData());
        request.setCacheable(false);

        // Each load builds a fresh view configured for this context, and then starts loading only
        // after the listener is attached.
        adapter = new InterstitialView(context, AdConfig.getInstance().forContext(context));
        adapter.setListener(adapterListener);
        adapter.load(request);
    }

}
