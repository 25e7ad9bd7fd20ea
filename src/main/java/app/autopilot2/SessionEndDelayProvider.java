/*
 * Reports the session end delay in milliseconds. The delay is stored in seconds in the
 * PREFS_AUTO_PILOT preferences, the same file that SessionStartProvider reads.
 */
package app.autopilot2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;

public class SessionEndDelayProvider implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            private SharedPreferences prefs(@NonNull Context context) {
                return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
            }

            @Override public Bundle handle(Bundle data) {
                Bundle result = new Bundle();

                // Converts seconds to milliseconds; for example, the default of 10 becomes 10000
                // under EXTRA_GET_SESSION_END_DELAY.
                result.putLong("EXTRA_GET_SESSION_END_DELAY", sessionEndDelaySeconds() * 1000);

                return result;
            }

            int sessionEndDelaySeconds() {
                SharedPreferences prefs = prefs(getContext());

                // 10 seconds when no delay has been stored under this key.
                return prefs.getInt("prefs_key_session_end_delay", 10);
            }
        };
    }

}
