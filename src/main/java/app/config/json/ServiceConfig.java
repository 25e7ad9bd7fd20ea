package app.config.json;

import android.content.Context;
import android.text.TextUtils;

import com.pelvinia.app.framework.FrameworkApplication;

import config.ConfigFacade;

/**
 * The base URLs of the SDK's server: those LocalConfigService persisted from the bundled config
 * (integration_get_url, integration_submit_url) in the PREFS_AUTO_PILOT preferences, else the
 * app config's Application.Autopilot.GetUrl / SubmitUrl.
 */
public final class ServiceConfig {

    private ServiceConfig() {
    }

    /** Base of the remote-config fetch. */
    public static String getApiBaseUrl() {
        return read("prefs_key_remote_config_download_url", "GetUrl");
    }

    /** Base of the event submit. */
    public static String getSubmitBaseUrl() {
        return read("prefs_key_remote_config_upload_url", "SubmitUrl");
    }

    private static String read(String key, String setting) {
        Context context = FrameworkApplication.getAppContext();
        String url = context == null ? ""
                : context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).getString(key, "");
        if (TextUtils.isEmpty(url)) {
            url = ConfigFacade.getStringValue("", "Application.Autopilot." + setting);
        }
        // The paths are appended with a leading slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
