package core;

import config.ConfigFacade;

/**
 * Settings of the country lookup server (BrireNiaFetcher): its base URL and the key its requests
 * are signed with, read from the app's config under Application.Brirenia.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static String getBaseUrl() {
        return ConfigFacade.getStringValue("", "Application.Brirenia.BaseUrl");
    }

    public static String getSigningKey() {
        return ConfigFacade.getStringValue("", "Application.Brirenia.SigningKey");
    }
}
