/*
 * Enables periodic config refresh by starting the global ApSdk heartbeat, unless the class-wide
 * flag is already true; every call replies null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;
import app.init.ApSdk;
import logging.Logger2;

public class ScheduledConfigRefreshProvider implements SdkProvider<BaseCallHandler> {

    /**
     * Static, so its value is shared by all instances of this provider, and when true it makes
     * each call return before the heartbeat starts.
     */
    private static boolean scheduleRefreshEnabled;

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Logger2.debug("Autopilot-Fetch", "Enable schedule refresh config.");

                if (scheduleRefreshEnabled) {
                    return null;
                }

                ApSdk.getInstance().startHeartbeat();

                return null;
            }
        };
    }

}
