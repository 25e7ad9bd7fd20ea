/*
 * Supplies a BaseCallHandler for a given Context; SdkRegistry keeps these by call name.
 */
package ads.scar.registry;

import android.content.Context;

public interface SdkProvider<T extends BaseCallHandler> {
    T get(Context context);
}
