/*
 * Hands out a new DeviceIdentityProvider on every get, the same handler type that
 * DeviceIdentityFactory returns.
 */
package app.autopilot2;

import android.content.Context;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;

public class LegacyDeviceIdentityFactory implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new DeviceIdentityProvider(context);
    }

}
