/*
 * Writes device and user identifiers from an incoming bundle into the settings opened through
 * ApSdk. handle opens one editor, lets each apply helper copy its own key into it, and commits
 * them together with a single apply at the end. A key that is absent leaves the stored value
 * untouched, and empty string values are skipped too, so one call can update any subset of the
 * identifiers.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ads.scar.registry.BaseCallHandler;
import app.init.ApSdk;
import app.init.SettingsProvider;
import logging.Logger2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class DeviceIdentityProvider extends BaseCallHandler {

    DeviceIdentityProvider(Context context) {
        super(context);
    }

    @Override public Bundle handle(Bundle data) {
        if (data == null) {
            return null;
        }

        // Null settings end the call before an editor is created, and nothing is written.
        SettingsProvider settings = ApSdk.getInstance().openPrefs();

        if (settings == null) {
            return null;
        }

        // Each helper receives this same editor, so all their writes are batched into the one
        // apply call below.
        SettingsProvider.SettingsEditor editor = settings.edit();

        applyCustomerUserId(data, editor);
        applyGdprState(data, editor);
        applyCustomerUserIdV2(data, editor);
        applyAndroidId(data, editor);
        applyImei(data, editor);
        applyOaid(data, editor);
        applyAfId(data, editor);
        editor.apply();

        return null;
    }

    private void applyCustomerUserId(Bundle data, SettingsProvider.SettingsEditor editor) {
        // The containsKey guard and the emptiness check below mean that an absent key, a null
        // value and an empty string all leave the customer user id untouched.
        if (!data.containsKey("EXTRA_KEY_CUSTOMER_USERID_VALUE")) {
            return;
        }

        String value = data.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE");

        if (!TextUtils.isEmpty(value)) {
            editor.putCustomerUserId(value);
        }
    }

    private void applyGdprState(@NonNull Bundle data, SettingsProvider.SettingsEditor editor) {
        // Unlike the string helpers, a present boolean is always written, including false, so the
        // GDPR state can be turned off.
        if (!data.containsKey("EXTRA_KEY_GDPR_STATE_VALUE")) {
            return;
        }

        boolean value = data.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE");

        Logger2.debug("Autopilot-GDPR", "GDPR new status is : %s", value);

        editor.putGdprState(value);
    }

    private void applyCustomerUserIdV2(Bundle data, SettingsProvider.SettingsEditor editor) {
        if (!data.containsKey("EXTRA_KEY_CUSTOMER_USERID_V2_VALUE")) {
            return;
        }

        String value = data.getString("EXTRA_KEY_CUSTOMER_USERID_V2_VALUE");

        if (!TextUtils.isEmpty(value)) {
            editor.putCustomerUserIdV2(value);
        }
    }

    private void applyAndroidId(Bundle data, SettingsProvider.SettingsEditor editor) {
        if (!data.containsKey("EXTRA_KEY_ANDROID_ID_VALUE")) {
            return;
        }

        String value = data.getString("EXTRA_KEY_ANDROID_ID_VALUE");

        if (!TextUtils.isEmpty(value)) {
            editor.putAndroidId(value);
        }
    }

    private void applyImei(Bundle data, SettingsProvider.SettingsEditor editor) {
        if (!data.containsKey("EXTRA_KEY_IMEI_PRIMARY_VALUE")) {
            return;
        }

        String imei = data.getString("EXTRA_KEY_IMEI_PRIMARY_VALUE");

        // The secondary IMEI list is read only when a primary IMEI exists. A missing list becomes
        // empty, and the HashSet drops duplicates; for example, [a, b, a] is stored as {a, b}.
        if (!TextUtils.isEmpty(imei)) {
            List<String> otherList = data.getStringArrayList("EXTRA_KEY_IMEI_OTHER_VALUE");
            List<String> others = otherList == null ? Collections.<String>emptyList() : otherList;

            editor.putImei(imei, new HashSet<>(others));
        }
    }

    private void applyOaid(Bundle data, SettingsProvider.SettingsEditor editor) {
        if (!data.containsKey("EXTRA_KEY_OAID_VALUE")) {
            return;
        }

        String value = data.getString("EXTRA_KEY_OAID_VALUE");

        if (!TextUtils.isEmpty(value)) {
            editor.putOaid(value);
        }
    }

    private void applyAfId(Bundle data, SettingsProvider.SettingsEditor editor) {
        if (!data.containsKey("EXTRA_KEY_AF_ID")) {
            return;
        }

        String value = data.getString("EXTRA_KEY_AF_ID");

        if (!TextUtils.isEmpty(value)) {
            editor.putAfId(value);
        }
    }

}
