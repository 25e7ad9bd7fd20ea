package com.tappx.ads;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

/**
 * Provides support to lookup and retrieve a User-Agent when needed.
 * On devices with JellyBean MR1 and up the WebSettings.getDefaultUserAgent(Context) method is used.
 * Where that is not possible, we fall back to calling the hidden constructor of WebSettings.
 * Finally, in the worst case scenario we create a WebView and read it from its settings.
 */
public class UserAgentProvider {

    private final Context context;
    /**
     * Static, so all provider instances share one resolved value.
     */
    private static final Cache<String> userAgentCache = new MemoryCache<>();

    public UserAgentProvider(Context context) {
        this.context = context;
    }

    public static String getCachedUserAgent() {
        return userAgentCache.get();
    }

    private String fetchDefaultUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }

    private String fetchWebViewUserAgent() {
        WebViewUserAgentFetcher loader = new WebViewUserAgentFetcher(context);
        return loader.fetch();
    }

    /**
     * Returns the current View context User-Agent.
     */
    private String resolveUserAgent() {
        // getDefaultUserAgent exists only from API 17. Any exception falls through to the
        // reflection path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return fetchDefaultUserAgent();
            } catch (Exception e) { /* Fail silently */ }
        }
        try {
            return reflectUserAgent(); // Get UA from WebSettings constructor using reflection
        } catch (Exception e) { /* Fail silently */ }
        // Last resort. When the WebView path yields null, the http.agent system property is used
        // instead, and that may also be null.
        String userAgent = fetchWebViewUserAgent();
        return (userAgent == null) ? System.getProperty("http.agent") : userAgent;
    }

    private String reflectUserAgent() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<WebSettings> clazz = WebSettings.class;
        Constructor<WebSettings> c = clazz.getDeclaredConstructor(new Class<?>[]{Context.class, WebView.class});
        // The original accessibility flag is restored in finally, even when construction throws.
        boolean accessible = c.isAccessible();
        if (!accessible) c.setAccessible(true);
        try {
            WebSettings settings = c.newInstance(context, null);
            return settings.getUserAgentString();
        } finally {
            if (!accessible) c.setAccessible(false);
        }
    }

    public String getUserAgent() {
        Cache<String> cache = userAgentCache;
        String userAgent = cache.get();
        if (userAgent == null) {
            // Double-checked lookup. The second read under the lock stops two background threads
            // from both resolving the value. The main thread never waits on the lock: its holder
            // may be waiting for main-thread work in the WebView fallback.
            if (ThreadHelper.isMainThread()) {
                userAgent = resolveUserAgent();
                cache.set(userAgent);
                return userAgent;
            }
            synchronized(cache) {
                userAgent = cache.get();
                if (userAgent == null) {
                    userAgent = resolveUserAgent();
                    cache.set(userAgent);
                }
            }
        }
        return userAgent;
    }

    public void preloadUserAgent() {
        getUserAgent();
    }

    /**
     * Fetches the user-agent from a WebView, switching to the main thread when needed.
     */
    private static final class WebViewUserAgentFetcher {

        private final Context context;
        private String userAgent;

        @Nullable
        private String loadUserAgentInWebView() {
            try {
                WebView webView = new WebView(context);
                String userAgent = webView.getSettings().getUserAgentString();
                webView.destroy();
                return userAgent;
            } catch (Exception e) {
                // Fail silently
            }
            return null;
        }

        public String fetch() {
            // WebView must be created on the main thread. From any other thread the work is posted
            // there, and this thread blocks until it finishes.
            if (ThreadHelper.isMainThread()) {
                return loadUserAgentInWebView();
            }
            final CountDownLatch latch = new CountDownLatch(1);
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userAgent = loadUserAgentInWebView();
                    latch.countDown();
                }
            });
            try {
                // countDown happens-before await returns, so the field written on the main thread
                // is visible here.
                latch.await();
            } catch (InterruptedException ignore) {
                // Interruption yields null, and the caller then falls back to http.agent.
                return null;
            }
            return userAgent;
        }

        private WebViewUserAgentFetcher(Context context) {
            this.context = context;
        }

    }

}
