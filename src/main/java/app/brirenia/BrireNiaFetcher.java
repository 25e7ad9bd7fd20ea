/*
 * Asks a remote endpoint for the device's country code and keeps the answer in the default
 * preference store. fetch hands a FetchTask to the worker pool. The task builds a JSON description
 * of the app and platform and signs it with HMAC-SHA256. It then makes a blocking GET, and when
 * the response's meta code is 200 it saves data.country_code. The outcome is always posted to the
 * callback, and getCachedCountryCode reads the saved value back.
 */
package app.brirenia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.http.HttpRequest;
import app.net.HttpClientRequest;

import core.AppConfig;
import app.platform.AppExecutors;
import app.prefs.PreferenceStore;

import org.json.JSONObject;

public class BrireNiaFetcher {
    static final String logTag = "a";

    Context context;

    public interface Callback {
        void onResult(boolean success, BrireNiaFetcher fetcher);
    }

    public BrireNiaFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns the lowercase hex of the HMAC-SHA256 of msg's UTF-8 bytes, keyed by key's UTF-8
     * bytes. Each byte becomes two digits through %02x (10 gives "0a" and -1 gives "ff"), so the
     * 32-byte digest yields 64 characters. Returns null when the platform has no HmacSHA256
     * provider.
     */
    private String sign(String msg, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] mac_data = null;
            try {
                sha256_HMAC.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
                mac_data = sha256_HMAC.doFinal(msg.getBytes("UTF-8"));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < mac_data.length; i++) {
                String hex = String.format("%02x", mac_data[i]);
                hash.append(hex);
            }
            return hash.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String secretKey() {
        return AppConfig.getSigningKey();
    }

    /**
     * Guarantees a trailing slash: a configured base of ".../v1" becomes ".../v1/", and ".../v1/"
     * is left as is.
     */
    final String baseUrl() {
        String url = AppConfig.getBaseUrl();
        if (!url.endsWith("/")) {
            url = url + "/";
        }

        return url;
    }

    /**
     * Serialises params once and signs that exact string, so the signature matches the content
     * value byte for byte. The map holds just the keys content and signature.
     */
    final HashMap<String, String> buildSignedParams(JSONObject params) {
        HashMap<String, String> newParams = new HashMap<>();
        String content = params.toString();
        String signature = sign(content, secretKey());

        newParams.put("content", content);
        newParams.put("signature", signature);

        return newParams;
    }

    /**
     * The request runs on AppExecutors' worker pool. The callback runs on callbackHandler, or on the main
     * looper when that is null.
     */
    public void fetch(final Callback callback, final Handler callbackHandler) {
        AppExecutors.execute(new FetchTask(this, callbackHandler, callback));
    }

    /**
     * Returns the code saved by the last successful fetch, or an empty string if none has been
     * saved; it shares its preference key with FetchTask.run.
     */
    public String getCachedCountryCode() {
        return PreferenceStore.getDefault(null).getString("bf.app.brirenia.PREF_KEY_BRIRENIA", "");
    }

    class FetchTask implements Runnable {
        final BrireNiaFetcher fetcher;
        final Handler handler;
        final Callback callback;

        FetchTask(BrireNiaFetcher fetcher, Handler handler, Callback callback) {
            this.fetcher = fetcher;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Stays false unless every step up to saving the country code completes. Any
            // exception, whether from the package lookup, the request or a missing JSON field,
            // reaches the catch with it still false.
            boolean success = false;

            try {
                HttpRequest brireniaRequest = new HttpRequest(fetcher.baseUrl(), HttpClientRequest.Method.GET);

                JSONObject params = new JSONObject();
                params.put("app",  fetcher.context.getPackageName());

                PackageManager pm = fetcher.context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(fetcher.context.getPackageName(), 0);
                params.put("version", pInfo.versionCode);

                params.put("platform", "android");
                params.put("os_version", Build.VERSION.SDK_INT);
                params.put("timestamp", System.currentTimeMillis());

                brireniaRequest.setParams(fetcher.buildSignedParams(params));

                // 30 * 1000 ms, so read and connect each allow 30 seconds.
                brireniaRequest.setReadTimeout(30 * 1000);
                brireniaRequest.setConnectTimeout(30 * 1000);
                brireniaRequest.startSync();

                if (brireniaRequest.isSuccess()) {
                    String contents = brireniaRequest.getText();
                    JSONObject resp = new JSONObject(contents);

                    // HTTP success alone is not enough: the body's meta.code must also equal 200
                    // before data.country_code is read and stored.
                    if (resp.getJSONObject("meta").getInt("code") == 200) {
                        JSONObject data = resp.getJSONObject("data");
                        String countryCode = data.getString("country_code");
                        PreferenceStore.getDefault(null).putString("bf.app.brirenia.PREF_KEY_BRIRENIA", countryCode);
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs in finally, so each task posts exactly one callback whether the
                // request succeeded, failed or threw.
                Handler mHandler = handler;

                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }

                mHandler.post(new CallbackRunnable(this, success));
            }
        }

        /**
         * Carries the success flag as it stood when posted, and passes the fetcher back so the
         * caller can read getCachedCountryCode.
         */
        class CallbackRunnable implements Runnable {
            final FetchTask task;
            final boolean success;

            CallbackRunnable(FetchTask task, boolean success) {
                this.task = task;
                this.success = success;
            }

            @Override
            public void run() {
                task.callback.onResult(success, task.fetcher);
            }
        }
    }
}
