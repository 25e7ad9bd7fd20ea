/*
 * Starts the global ApSdk instance on each call, with no account lookup and nothing read from the
 * bundle; the reply is always null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;
import app.init.ApSdk;
import logging.Logger2;

public class FrameworkConfigRefreshProvider implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Logger2.debug("Autopilot-Fetch-FRAMEWORK", "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK GET ");

                ApSdk.getInstance().start();

                return null;
            }
        };
    }

}
