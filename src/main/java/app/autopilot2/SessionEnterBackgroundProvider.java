/*
 * Builds a handler that, on each call, tells the AutopilotProvider singleton that the session
 * entered the background, then replies null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import com.briverex.alliance.core.AutopilotProvider;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;

public class SessionEnterBackgroundProvider extends LazySdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler create(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                // Ignores the request contents and always answers null.
                AutopilotProvider.getInstance().notifyEnterBackground();

                return null;
            }
        };
    }

}
