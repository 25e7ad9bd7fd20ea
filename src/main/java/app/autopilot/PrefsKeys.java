/*
 * Supplies the fixed key strings that the AutoPilot preference code stores values under, by
 * overriding each AccountProfile getter with a constant. The strings are the persisted keys
 * themselves, so changing one leaves data saved under the old key unread. Each getter returns the
 * same literal every time and never null, matching its @NonNull mark.
 */
package app.autopilot;

import androidx.annotation.NonNull;

import model.AccountProfile;

/**
 * {@link AccountProfile} key provider for AutoPilot.
 */
public final class PrefsKeys extends AccountProfile {

    @NonNull
    @Override
    public String getKind() {
        // Key for the stored config version.
        return "prefs_key_auto_pilot_config_version";
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return "prefs_key_has_user_request_refresh_config";
    }

    @NonNull
    @Override
    public String getBody() {
        return "prefs_key_has_user_request_refresh_config_version";
    }

    @NonNull
    @Override
    public String getCategory() {
        // Unlike most keys here, this one has no prefs_key_ prefix; it must stay as is to keep
        // matching stored data.
        return "KEY_NEW_INITIAL_USER";
    }

    @NonNull
    @Override
    public String getChannel() {
        return "prefs_key_last_app_version";
    }

    @NonNull
    @Override
    public String getColor() {
        return "prefs_key_last_app_version_code";
    }

    @NonNull
    @Override
    public String getContent() {
        return "prefs_key_isolated_sdk_version_of_last_launch";
    }

    @NonNull
    @Override
    public String getPhone() {
        return "prefs_key_custom_user_property_metas";
    }

    @NonNull
    @Override
    public String getDescription() {
        return "prefs_key_last_request_timestamp";
    }

    @NonNull
    @Override
    public String getEmail() {
        return "prefs_key_last_server_side_user_property";
    }

    @NonNull
    @Override
    public String getFormat() {
        return "prefs_key_last_upgrade_time";
    }

    @NonNull
    @Override
    public String getGroup() {
        return "prefs_key_has_log_active_today";
    }

    @NonNull
    @Override
    public String getHeader() {
        return "prefs_key_login_accounts";
    }

    @NonNull
    @Override
    public String getIcon() {
        return "prefs_key_events_sample_status";
    }

    @NonNull
    @Override
    public String getImage() {
        // Key for the stored server time offset.
        return "prefs_key_server_time_offset";
    }

    @NonNull
    @Override
    public String getJson() {
        return "prefs_key_shared_last_app_version";
    }

    @NonNull
    @Override
    public String getLocale() {
        return "prefs_key_sdk_version_of_last_launch";
    }

    @NonNull
    @Override
    public String getMessage() {
        return "prefs_key_timer_get_interval";
    }

    @NonNull
    @Override
    public String getNote() {
        return "prefs_key_connectivity_status_changed_get_interval";
    }

    @NonNull
    @Override
    public String getOrigin() {
        return "prefs_key_custom_audience_changed_get_interval";
    }

    @NonNull
    @Override
    public String getQuery() {
        // A bare name without prefix, kept verbatim for the same reason as the other persisted
        // keys.
        return "EventSampleRatio";
    }

    @NonNull
    @Override
    public String getRegion() {
        return "prefs_key_cache_fake_main_app_close";
    }

    @NonNull
    @Override
    public String getScope() {
        return "prefs_key_first_grant_gdpr_time";
    }

    @NonNull
    @Override
    public String getTitle() {
        return "prefs_key_sdk_version_of_first_launch";
    }

    @NonNull
    @Override
    public String getUrl() {
        return "prefs_key_install_day_time";
    }

    @NonNull
    @Override
    public String getVersion() {
        return "prefs_key_first_login_app_version";
    }

    @NonNull
    @Override
    public String getWebsite() {
        return "prefs_key_first_login_app_version_code";
    }

    @NonNull
    @Override
    public String getXml() {
        return "prefs_key_first_login_timestamp";
    }

    @NonNull
    @Override
    public String getYear() {
        // Key for the stored consent status string, spelled exactly as existing data uses it.
        return "KEY_GDPR_CONSENT_STATUS";
    }
}
