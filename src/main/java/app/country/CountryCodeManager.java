package app.country;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.events.AppEvents;
import app.events.EventCallback;
import app.brirenia.BrireNiaFetcher;
import app.platform.AppExecutors;
import app.util.EventExtras;
import app.prefs.PreferenceStore;
import com.pelvinia.app.framework.FrameworkApplication;

import java.util.Locale;

/**
 * Manages retrieval of the app's country code, detecting it based on network and SIM data.
 * Uses {@link BrireNiaFetcher} as a fallback for online country code detection.
 * <p>
 * The country code detection priority:
 * <ol>
 *     <li>SIM card's country ISO code</li>
 *     <li>Network's country ISO code</li>
 *     <li>IP-based country detection via {@link BrireNiaFetcher}</li>
 *     <li>System default locale country as fallback</li>
 * </ol>
 * <p>
 * Until detection has run, the saved country code is used.
 */
public class CountryCodeManager {

    /**
     * Singleton instance of CountryCodeManager.
     */
    private static CountryCodeManager instance;

    /**
     * Cached country code.
     * Volatile for thread-safe access.
     */
    private volatile String countryCode;

    /**
     * IP-based country code fetcher used as a fallback detection source.
     */
    private BrireNiaFetcher countryProvider;

    /**
     * Telephony manager to access SIM and network country ISO codes.
     */
    private TelephonyManager telephonyManager;

    /**
     * Handler bound to the main thread for listener callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Listener for IP country fetch results.
     */
    private BrireNiaFetcher.Callback ipCountryCallback = new BrireNiaFetcher.Callback() {

        /**
         * Called when IP country fetch completes.
         * A code detected from SIM or network still takes precedence over the IP-based one.
         *
         * @param success true if fetch was successful
         * @param fetcher BrireNiaFetcher instance with cached data
         */
        @Override
        public void onResult(boolean success, BrireNiaFetcher fetcher) {
            // A failed fetch changes nothing, so the current code and the saved preference stay as
            // they are.
            if (!success) return;
            String cachedCode = fetcher.getCachedCountryCode();
            // The check is case-sensitive and runs before uppercasing, so a fetched "us" still
            // differs from a held "US" and enters this branch.
            if (!TextUtils.isEmpty(cachedCode) && !TextUtils.equals(cachedCode, countryCode)) {
                // The IP result is applied first so there is a value even when SIM and network
                // report nothing.
                countryCode = cachedCode.toUpperCase();
                String detected = detectCountryCode();
                // A SIM or network code replaces the IP code whenever one is available, keeping
                // the documented priority.
                if (!TextUtils.isEmpty(detected)) {
                    countryCode = detected;
                }
                // Whichever code won is persisted; saveCode skips empty values.
                saveCode(countryCode);
            }
        }
    };

    /**
     * Listener for session start events to trigger country detection if missing.
     */
    private EventCallback sessionListener = new EventCallback() {
        /**
         * Called on app event dispatch.
         * Initiates IP-based country code fetch if the cached country code is empty.
         *
         * @param eventType event identifier string
         * @param eventArgs extras containing event details
         */
        @Override
        public void onEvent(String eventType, EventExtras eventArgs) {
            // Only session starts are handled, and the IP fetch is retried only while no code is
            // held.
            if ("bf.diverse.session.SESSION_START".equals(eventType)) {
                if (TextUtils.isEmpty(countryCode)) {
                    countryProvider.fetch(ipCountryCallback, handler);
                }
            }
        }
    };

    /**
     * Private constructor initializes dependencies and listeners.
     * Schedules asynchronous country detection and subscribes to session events.
     */
    private CountryCodeManager() {
        Context context = FrameworkApplication.getAppContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        countryProvider = new BrireNiaFetcher(context);
        // The saved code is read synchronously so getCountryCode has a value before background
        // detection finishes.
        countryCode = readSavedCode();
        if (!TextUtils.isEmpty(countryCode)) {
            // A saved code is normalized to uppercase, e.g. "de" becomes "DE".
            countryCode = countryCode.toUpperCase();
        }

        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // Detection replaces the saved value here, even with an empty string when neither
                // SIM nor network reports a country.
                countryCode = detectCountryCode();
                if (TextUtils.isEmpty(countryCode)) {
                    // The result is delivered through the main-thread handler.
                    countryProvider.fetch(ipCountryCallback, handler);
                }
            }
        });

        // The subscription lets a later session start retry the IP fetch if no code was found.
        AppEvents.subscribe("bf.diverse.session.SESSION_START", sessionListener);
    }

    /**
     * Returns the singleton instance of {@link CountryCodeManager}.
     *
     * @return singleton instance
     */
    public static synchronized CountryCodeManager getInstance() {
        // Synchronized access ensures the constructor, with its background task and subscription,
        // runs only once.
        if (instance == null) {
            instance = new CountryCodeManager();
        }
        return instance;
    }

    /**
     * Reads the saved country code from {@link PreferenceStore}.
     *
     * @return saved country code string or empty string if none saved
     */
    private String readSavedCode() {
        return PreferenceStore.getDefault(null).getString("bf.app.countrycode.PREF_KEY_COUNTRYCODE", "");
    }

    /**
     * Saves the given country code to {@link PreferenceStore} if it is not empty.
     *
     * @param code country code string to save
     */
    private void saveCode(String code) {
        // Empty codes are never written, so a previously saved code survives a detection that
        // finds nothing.
        if (!TextUtils.isEmpty(code)) {
            PreferenceStore.getDefault(null).putString("bf.app.countrycode.PREF_KEY_COUNTRYCODE", code);
        }
    }

    /**
     * Returns the cached country code or detects it if missing.
     * If detection fails, uses the system default locale country code.
     * Ensures country code is uppercase.
     *
     * @return uppercase country code string
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            // Telephony is queried on the caller's thread when no code is held yet.
            countryCode = detectCountryCode();
        }

        // The locale country is the last resort and may itself be empty. The result is uppercased
        // on every call, while the field may keep lowercase, e.g. field "us" returns "US".
        return (TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode).toUpperCase();
    }

    /**
     * Detects the current country code based on SIM and network state.
     * Saves the detected code to preferences.
     *
     * @return detected country code string, or empty string if undetected
     */
    public String detectCountryCode() {
        String detected = "";

        if (telephonyManager != null) {
            // The SIM country wins over the network country. Values are trimmed but not
            // uppercased, e.g. " fr" yields "fr".
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                detected = telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                detected = telephonyManager.getNetworkCountryIso().trim();
            }
        }

        // Even an empty result goes through saveCode, which ignores it.
        saveCode(detected);
        return detected;
    }
}
