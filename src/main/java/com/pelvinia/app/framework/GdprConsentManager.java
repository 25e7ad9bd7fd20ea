/*
 * Keeps the user's consent status as two persisted three-way flags: whether consent rules apply to
 * the user and whether consent was granted. A ConsentState is derived from the pair. Both flags
 * are stored as ints in the BFGdprConsent store: 1 for true, 2 for false, anything else for
 * unknown. Setters update memory first, write on a background executor, recompute the state and
 * notify listeners only when it changes. init must run once after the application context exists;
 * it loads both flags, lets the main process set the first flag from country codes, derives the
 * state and watches the store for changes to either key.
 */
package com.pelvinia.app.framework;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.country.CountryCodeManager;
import app.platform.AppExecutors;
import app.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;

public class GdprConsentManager {
    /**
     * isEeaCountry compares codes exactly, after upper-casing, against these 31 entries.
     */
    private static final String[] countryCodes = {"AT", "BE", "BG", "CY", "CZ", "DK", "EE", "FI", "DE", "HR", "FR", "GR", "HU", "IE", "IS", "IT", "LI", "LV", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"};
    /**
     * Listeners are only ever added in this class, and notifyStateChanged iterates over a copy of
     * this list.
     */
    private static final ArrayList<GdprStateListener> listeners = new ArrayList<>();
    private static ConsentState consentState = ConsentState.UNKNOWN;
    /**
     * Null means no stored decision: isGdprUser reads it as false, while updateConsentState maps
     * it to UNKNOWN.
     */
    private static Boolean gdprUser = null;
    /**
     * Null means no choice yet, which puts a user subject to consent in TO_BE_CONFIRMED.
     */
    private static Boolean granted = null;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean initialized = false;

    public interface ConsentActionListener {
        void onAccept();

        void onDecline();
    }

    public enum ConsentState {
        UNKNOWN(0),
        TO_BE_CONFIRMED(1),
        ACCEPTED(2),
        DECLINED(3);

        private int value;

        private ConsentState(int value) {
            this.value = value;
        }
    }

    public enum ConsentStyle {
        CONTINUE_STYLE(0),
        AGREE_STYLE(1);

        private int value;

        private ConsentStyle(int value) {
            this.value = value;
        }

        static ConsentStyle fromValue(int value) {
            // Only 0 gives CONTINUE_STYLE; any other value, such as 1 or -1, gives AGREE_STYLE.
            if (value != 0) {
                return AGREE_STYLE;
            }
            return CONTINUE_STYLE;
        }
    }

    public interface GdprStateListener {
        void onGdprStateChanged(ConsentState oldState, ConsentState newState);
    }

    static void reloadGdprUser() {
        loadGdprUser();
    }

    static void reloadConsentState() {
        updateConsentState();
    }

    public static void addGdprStateListener(GdprStateListener gdprStateListener) {
        // Duplicates are kept, so a listener added twice hears each change twice.
        listeners.add(gdprStateListener);
    }

    public static ConsentState getConsentState() {
        return consentState;
    }

    static PreferenceStore getPrefs() {
        // Opens the same named store on every call, so all reads and writes here go through one
        // store.
        return PreferenceStore.open(FrameworkApplication.getAppContext(), "BFGdprConsent");
    }

    static void init() {
        new StringBuilder().append("init() processName=").append(FrameworkApplication.getProcessName());
        // Both flags are loaded before the country check, so setGdprUser compares against the
        // stored value and skips an unneeded write and notification.
        loadGdprUser();
        loadGranted();
        // Only the main process decides from country codes. Other processes keep the stored value
        // and learn of changes through the store listener.
        if (FrameworkApplication.isMainProcess()) {
            String simpleCountryCode = CountryCodeManager.getInstance().getCountryCode();
            new StringBuilder().append("Locale.getDefault() - countryCode=").append(simpleCountryCode);
            // getCountryCode is checked first. If it is not in the list, detectCountryCode alone
            // decides: US then DE gives true, and US then BR gives false, which replaces a stored
            // true.
            if (isEeaCountry(simpleCountryCode)) {
                setGdprUser(true);
            } else {
                String detectCountryCode = CountryCodeManager.getInstance().detectCountryCode();
                new StringBuilder().append("SIMCard identifier: countryCode=").append(detectCountryCode);
                setGdprUser(isEeaCountry(detectCountryCode));
            }
        }
        // Needed in other processes, and in the unchanged case where setGdprUser returns without
        // deriving the state.
        updateConsentState();
        // Reacts only to the two flag keys. In the process that wrote a value, the setter has
        // already updated memory, so the reload finds no state change and listeners are not told
        // twice.
        getPrefs().registerListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            private void onGdprUserStateChanged() {
                new StringBuilder().append("ContentObserver PREFS_KEY_GDPR_USER_STATE old consentState=").append(consentState);
                ConsentState oldState = consentState;
                reloadGdprUser();
                reloadConsentState();
                new StringBuilder().append("ContentObserver PREFS_KEY_GDPR_USER_STATE new consentState=").append(consentState);
                if (consentState != oldState) {
                    notifyStateChanged(oldState, consentState);
                }
            }

            private void onGrantedStateChanged() {
                new StringBuilder().append("ContentObserver PREFS_KEY_GRANTED_STATE old consentState=").append(consentState);
                ConsentState oldState = consentState;
                loadGranted();
                reloadConsentState();
                new StringBuilder().append("ContentObserver PREFS_KEY_GRANTED_STATE new consentState=").append(consentState);
                if (consentState != oldState) {
                    notifyStateChanged(oldState, consentState);
                }
            }

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (TextUtils.equals(key, "GdprUserState")) {
                    onGdprUserStateChanged();
                } else if (TextUtils.equals(key, "GrantedState")) {
                    onGrantedStateChanged();
                }
            }
        });
    }

    private static boolean isEeaCountry(String countryCode) {
        // Requires a non-null code; upper-casing lets "de" match "DE".
        String upperCase = countryCode.toUpperCase();
        for (String code : countryCodes) {
            if (TextUtils.equals(upperCase, code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGdprUser() {
        return gdprUser != null && gdprUser.booleanValue();
    }

    private static void loadGdprUser() {
        // 1 maps to true and 2 to false; the default 0, or any other number, leaves the flag
        // unknown.
        int state = getPrefs().getInt("GdprUserState", 0);
        new StringBuilder().append("loadGdprUser=").append(state);
        if (state == 1) {
            gdprUser = Boolean.TRUE;
        } else if (state == 2) {
            gdprUser = Boolean.FALSE;
        } else {
            gdprUser = null;
        }
    }

    private static void loadGranted() {
        int state = getPrefs().getInt("GrantedState", 0);
        new StringBuilder().append("loadGranted=").append(state);
        if (state == 1) {
            granted = Boolean.TRUE;
        } else if (state == 2) {
            granted = Boolean.FALSE;
        } else {
            granted = null;
        }
    }

    private static void notifyStateChanged(ConsentState oldState, ConsentState newState) {
        // Iterating a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException; a listener added that way first hears the next change.
        Iterator<GdprStateListener> it = new ArrayList<>(listeners).iterator();
        while (it.hasNext()) {
            it.next().onGdprStateChanged(oldState, newState);
        }
    }

    private static void setGdprUser(boolean value) {
        new StringBuilder().append("setGdprUser=").append(value);
        // Setting the value the flag already holds does nothing: no write, no recompute, no
        // notification.
        if (gdprUser == null || gdprUser.booleanValue() != value) {
            gdprUser = Boolean.valueOf(value);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, so if it changed again in the
                    // meantime, the newer value is written.
                    getPrefs().putInt("GdprUserState", gdprUser.booleanValue() ? 1 : 2);
                }
            });
            ConsentState oldState = consentState;
            updateConsentState();
            new StringBuilder().append("setGdprUser consentState: old=").append(oldState).append(" new=").append(consentState);
            if (consentState != oldState) {
                notifyStateChanged(oldState, consentState);
            }
        }
    }

    public static void setGranted(boolean value) {
        new StringBuilder().append("setGranted=").append(value);
        // Same pattern as setGdprUser, for the granted flag. Example: for a user subject to
        // consent with granted unknown, setGranted(true) moves TO_BE_CONFIRMED to ACCEPTED and
        // notifies; a second identical call does nothing.
        if (granted == null || granted.booleanValue() != value) {
            granted = Boolean.valueOf(value);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    getPrefs().putInt("GrantedState", granted.booleanValue() ? 1 : 2);
                }
            });
            ConsentState oldState = consentState;
            updateConsentState();
            new StringBuilder().append("setGranted consentState: old=").append(oldState).append(" new=").append(consentState);
            if (consentState != oldState) {
                notifyStateChanged(oldState, consentState);
            }
        }
    }

    /**
     * An unknown first flag gives UNKNOWN, and false gives ACCEPTED whatever granted holds. True
     * gives TO_BE_CONFIRMED, ACCEPTED or DECLINED when granted is null, true or false. This method
     * never notifies, so callers compare the old and new states themselves.
     */
    private static void updateConsentState() {
        ConsentState oldState = consentState;
        if (gdprUser == null) {
            consentState = ConsentState.UNKNOWN;
        } else if (gdprUser.booleanValue()) {
            if (granted == null) {
                consentState = ConsentState.TO_BE_CONFIRMED;
            } else if (granted.booleanValue()) {
                consentState = ConsentState.ACCEPTED;
            } else {
                consentState = ConsentState.DECLINED;
            }
        } else {
            consentState = ConsentState.ACCEPTED;
        }
        new StringBuilder().append("updateConsentState: oldConsentState=").append(oldState).append(" consentState=").append(consentState);
    }
}
