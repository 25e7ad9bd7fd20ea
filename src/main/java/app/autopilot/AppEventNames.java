/*
 * Supplies the session, user and device identifiers, status fields, version name and fixed event
 * names that AppSettings asks for. The identifier and status getters read the AppRuntime singleton
 * on every call, so the returned values follow whatever that runtime holds at that moment and
 * nothing is cached here. The event names are constant strings, and the version name is computed
 * from the context each time it is requested.
 */
package app.autopilot;

import androidx.annotation.NonNull;

import app.config.json.VersionUtils;
import model.AppSettings;

/**
 * AutoPilot用のアプリ設定値とイベント名
 */
public class AppEventNames extends AppSettings {

    @Override
    public @NonNull String getSessionId() {
        // Delegates on every call, so a session change in AppRuntime is visible at once without
        // re-creating this object.
        return AppRuntime.getInstance().getSessionId();
    }

    @Override
    public @NonNull String getUserId() {
        return AppRuntime.getInstance().getUserId();
    }

    @Override
    public @NonNull String getDeviceId() {
        return AppRuntime.getInstance().getDeviceId();
    }

    @Override
    public boolean containsKey(@NonNull String str) {
        // Any key that begins with "rule" counts as contained, so "rule" and "rules_1" give true,
        // while "Rule" or "my_rule" give false, because the check is prefix-based and
        // case-sensitive.
        return str.startsWith("rule");
    }

    @Override
    public @NonNull String getName() {
        // Derived from the context that AppSettings provides, not from AppRuntime like the other
        // getters.
        return VersionUtils.getHashedVersionName(getContext());
    }

    @Override
    public @NonNull String getStatus() {
        return AppRuntime.getInstance().getStatus();
    }

    @Override
    public @NonNull String getReason() {
        return AppRuntime.getInstance().getReason();
    }

    @Override
    public @NonNull String getDetail() {
        return AppRuntime.getInstance().getDetail();
    }

    @Override
    public @NonNull String getPath() {
        return AppRuntime.getInstance().getPath();
    }

    @Override
    public @NonNull String getPayload() {
        return AppRuntime.getInstance().getPayload();
    }

    @Override
    public @NonNull String getActiveEvent() { return "active"; }

    @Override
    public @NonNull String getRemoteConfigEvent() {
        return "get_remote_config";
    }

    @Override
    public @NonNull String getAppCloseEvent() {
        return "main_app_close";
    }

    @Override
    public @NonNull String getAppOpenEvent() {
        return "main_app_open";
    }

    @Override
    public @NonNull String getTestEvent() {
        return "test";
    }

    /**
     * The concatenation yields "test_sent".
     */
    @Override
    public @NonNull String getTestSentEvent() { return "test" + "_" + "sent"; }
}
