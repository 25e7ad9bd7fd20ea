package com.pelvinia.app.framework;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps static fields between tests while it creates a new Application for each, so
 * the singletons the framework builds at start are cleared after every test: the next test's app
 * then starts as on a fresh process.
 */
public final class FreshStart {
    private FreshStart() {
    }

    public static void reset() throws Exception {
        clear("app.prefs.PreferenceStoreImpl", "instance");
        clear("app.session4.AppSessionTracker", "instance");
        clear("app.country.CountryCodeManager", "instance");
        clear("app.events.AppEvents", "receiver");
        Field listeners = GdprConsentManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
