/*
 * Two process-wide maps that bind a declared class to the class to use in its place: one map for
 * ProvidingDependency types and one for ProvidingModule types. The put methods add or replace a
 * binding, and the getters return the live maps themselves, so callers can change them too.
 */
package registry;

import androidx.annotation.NonNull;

import app.startup.ProvidingDependency;
import app.startup.ProvidingModule;

import java.util.HashMap;
import java.util.Map;

public final class TypeMapRegistry {
    /**
     * A value only has to be some ProvidingDependency subtype; it need not be a subtype of its
     * key.
     */
    private static final Map<Class<? extends ProvidingDependency>, Class<? extends ProvidingDependency>> componentMap = new HashMap<>();
    private static final Map<Class<? extends ProvidingModule>, Class<? extends ProvidingModule>> adapterMap = new HashMap<>();

    public static Map<Class<? extends ProvidingModule>, Class<? extends ProvidingModule>> getAdapterMap() {
        return adapterMap;
    }

    public static Map<Class<? extends ProvidingDependency>, Class<? extends ProvidingDependency>> getComponentMap() {
        return componentMap;
    }

    /**
     * A second call with the same interfaceType replaces the earlier implType.
     */
    public static void putAdapter(@NonNull Class<? extends ProvidingModule> interfaceType, @NonNull Class<? extends ProvidingModule> implType) {
        adapterMap.put(interfaceType, implType);
    }

    public static void putComponent(@NonNull Class<? extends ProvidingDependency> interfaceType, @NonNull Class<? extends ProvidingDependency> implType) {
        componentMap.put(interfaceType, implType);
    }

}
