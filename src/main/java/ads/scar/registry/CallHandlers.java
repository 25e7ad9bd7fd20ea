/*
 * Fills SdkRegistry with one provider instance per call name. SdkRegistry calls this from its
 * static initializer, so it runs once, when that class loads and before any lookup.
 */
package ads.scar.registry;

import app.autopilot2.AccountLoginProvider;
import app.autopilot2.AccountLogoutProvider;
import app.autopilot2.AutopilotEventProvider;
import app.autopilot2.ConfigRefreshProvider;
import app.autopilot2.SessionStartProvider;
import app.autopilot2.DeviceIdentityFactory;
import app.autopilot2.FrameworkConfigRefreshProvider;
import app.autopilot2.LegacyDeviceIdentityFactory;
import app.autopilot2.ScheduledConfigRefreshProvider;
import app.autopilot2.SessionEndProvider;
import app.autopilot2.SessionEndDelayProvider;
import app.autopilot2.SessionEnterBackgroundProvider;
import app.autopilot2.SessionEnterForegroundProvider;
import app.autopilot2.TopicStatusProvider;
import app.autopilot2.TopicSubscriptionProvider;
import app.autopilot2.TopicVariationProvider;
import app.autopilot2.UserPropertiesProvider;

class CallHandlers {
    /**
     * This relies on SdkRegistry's map already existing. register is a plain map put, so
     * registering a name twice keeps only the last provider, and every lookup of a name reaches
     * the same provider instance.
     */
    static final void registerAll() {
        SdkRegistry.register("CALL_LOG_EVENT", new AutopilotEventProvider());
        SdkRegistry.register("CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", new FrameworkConfigRefreshProvider());
        SdkRegistry.register("CALL_ACTION_ACCOUNT_LOGOUT", new AccountLogoutProvider());
        SdkRegistry.register("CALL_ACTION_ACCOUNT_LOGIN", new AccountLoginProvider());
        SdkRegistry.register("CALL_GET_TOPIC_STATUS", new TopicStatusProvider());
        SdkRegistry.register("CALL_GET_TOPIC_CONFIG", new TopicVariationProvider());
        SdkRegistry.register("CALL_GET_SESSION_END_DELAY", new SessionEndDelayProvider());
        SdkRegistry.register("CALL_SESSION_ENTER_FOREGROUND", new SessionEnterForegroundProvider());
        SdkRegistry.register("CALL_ENABLE_SCHEDULE_REFRESH_CONFIG", new ScheduledConfigRefreshProvider());
        SdkRegistry.register("CALL_SESSION_ENTER_BACKGROUND", new SessionEnterBackgroundProvider());
        SdkRegistry.register("CALL_REFRESH_CONFIG", new ConfigRefreshProvider());
        // Lookups must use these exact keys. The pairings are taken as written: the customer user
        // id call goes to DeviceIdentityFactory, user property edits go to
        // LegacyDeviceIdentityFactory, and custom audience edits go to UserPropertiesProvider.
        SdkRegistry.register("CALL_SET_CUSTOMER_USERID", new DeviceIdentityFactory());
        SdkRegistry.register("CALL_UPDATE_CONFIG_CHANGE_LISTENER", new TopicSubscriptionProvider());
        SdkRegistry.register("CALL_SESSION_END", new SessionEndProvider());
        SdkRegistry.register("CALL_SESSION_START", new SessionStartProvider());
        SdkRegistry.register("CALL_EDIT_USER_PROPERTY", new LegacyDeviceIdentityFactory());
        SdkRegistry.register("CALL_EDIT_CUSTOM_AUDIENCE", new UserPropertiesProvider());
    }
}
