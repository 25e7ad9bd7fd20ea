/*
 * Builds a handler that passes a session-end notice, with the duration read from the request, to
 * the AutopilotProvider singleton, and always replies null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import com.briverex.alliance.core.AutopilotProvider;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;

public class SessionEndProvider extends LazySdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler create(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                // Declared as long to match the long the Bundle stores under this key.
                long sessionDuration = 0;

                // A null request or missing key sets the duration to 0, so every call overwrites
                // the previous value.
                if (data != null && data.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS")) {
                    sessionDuration = data.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS");
                }

                AutopilotProvider.getInstance().notifySessionEnd(sessionDuration);

                // A null reply means the caller gets no confirmation that the notice was
                // delivered.
                return null;
            }
        };
    }

}
