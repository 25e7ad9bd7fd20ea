/*
 * Maps call names to providers. getSdk returns whatever the provider yields for the given context,
 * or null when the name is not registered.
 */
package ads.scar.registry;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class SdkRegistry {
    private static final HashMap<String, SdkProvider<?>> providers;

    static {
        // The map must exist before registerAll runs, because registration writes into it.
        providers = new HashMap<>();
        CallHandlers.registerAll();
    }

    public static BaseCallHandler getSdk(Context context, @NonNull String name) {
        SdkProvider<?> sdkProvider = providers.get(name);
        return (sdkProvider == null) ? null : sdkProvider.get(context);
    }

    static <T extends BaseCallHandler> void register(String name,
                                                     SdkProvider<T> sdkProvider) {
        providers.put(name, sdkProvider);
    }
}
