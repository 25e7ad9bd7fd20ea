/*
 * Copies typed user properties from the incoming bundle into the preferences of the session chosen
 * by account id, using the global ApSdk instance when the id is empty. Four nested bundles, for
 * strings, booleans, doubles and ints, are read in that order into one preferences editor, which
 * is applied once at the end. Absent nested bundles are skipped, a missing session or preferences
 * object ends the call, and every path replies null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.PrefsProvider;
import app.init.SdkDelegate;

public class UserPropertiesProvider implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                if (data != null) {
                    String accountId = data.getString("EXTRA_KEY_ACCOUNT_ID");
                    SdkDelegate sessionDelegate = null;

                    if (StringUtils.isEmpty(accountId)) {
                        sessionDelegate = ApSdk.getInstance();
                    } else {
                        sessionDelegate = ApSdk.getInstance().openSession(accountId);
                    }

                    if (sessionDelegate != null) {
                        // A session without preferences ends the call, and no property is written.
                        PrefsProvider prefs = sessionDelegate.getPreferences();

                        if (prefs != null) {
                            applyAllProperties(prefs, data);
                        }
                    }
                }

                return null;
            }

            private void applyAllProperties(PrefsProvider prefs, Bundle data) {
                // One editor for all four types, so every property in this call is committed by
                // the single apply below.
                PrefsProvider.PrefsEditor editor = prefs.edit();

                applyStringProperties(editor, data);
                applyBooleanProperties(editor, data);
                applyDoubleProperties(editor, data);
                applyIntProperties(editor, data);
                editor.apply();
            }

            private void applyStringProperties(PrefsProvider.PrefsEditor editor, Bundle data) {
                // A missing nested bundle is skipped, and the other three types are still applied.
                Bundle stringProperties = data.getBundle("EXTRA_KEY_STRING_PROPERTIES");

                if (stringProperties != null && stringProperties.keySet() != null) {
                    for (String key : stringProperties.keySet()) {
                        // A key whose value is null or not a string is written as the empty
                        // string.
                        editor.putString(key, stringProperties.getString(key, ""));
                    }
                }
            }

            private void applyBooleanProperties(PrefsProvider.PrefsEditor editor, Bundle data) {
                Bundle booleanProperties = data.getBundle("EXTRA_KEY_BOOLEAN_PROPERTIES");

                if (booleanProperties != null && booleanProperties.keySet() != null) {
                    for (String key : booleanProperties.keySet()) {
                        // getBoolean gives false for a key holding another type, so such entries
                        // are stored as false rather than skipped.
                        editor.putBoolean(key, booleanProperties.getBoolean(key));
                    }
                }
            }

            private void applyDoubleProperties(PrefsProvider.PrefsEditor editor, Bundle data) {
                Bundle doubleProperties = data.getBundle("EXTRA_KEY_DOUBLE_PROPERTIES");

                if (doubleProperties != null && doubleProperties.keySet() != null) {
                    for (String key : doubleProperties.keySet()) {
                        // A key holding a non-double value is written as 0.0, the default of
                        // getDouble.
                        editor.putDouble(key, doubleProperties.getDouble(key));
                    }
                }
            }

            private void applyIntProperties(PrefsProvider.PrefsEditor editor, Bundle data) {
                // The int properties come from EXTRA_KEY_LEVEL_PROPERTIES and are applied last,
                // after the other three types.
                Bundle intProperties = data.getBundle("EXTRA_KEY_LEVEL_PROPERTIES");

                if (intProperties != null && intProperties.keySet() != null) {
                    for (String key : intProperties.keySet()) {
                        // A key holding a non-int value is written as 0, the default of getInt.
                        editor.putInt(key, intProperties.getInt(key));
                    }
                }
            }
        };
    }

}
