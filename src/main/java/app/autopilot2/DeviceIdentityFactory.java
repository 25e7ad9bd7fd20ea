/*
 * Supplies a new DeviceIdentityProvider on each get, which writes the identity values.
 */
package app.autopilot2;

import android.content.Context;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;

public class DeviceIdentityFactory implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new DeviceIdentityProvider(context);
    }

}
