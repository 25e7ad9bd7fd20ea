/*
 * Collects user property values through chained setters and, on apply, sends the ones that were
 * set to a content provider in a single Bundle call. Null or empty values are left out, and no
 * call is made when nothing was set. A requested reset runs first, on its own.
 */
package app.session3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config.json.CollectionUtils;
import autopilot.SettingsStore;
import com.briverex.alliance.core.AutopilotProvider;
import com.briverex.alliance.session.ContentProviderUtils;

import java.util.ArrayList;
import java.util.Set;

public class UserPropertyBuilder implements SettingsStore.Transaction {

    private String customerUserId;
    /**
     * The boxed Booleans use null to mean not set, so an explicit false is still sent.
     */
    private Boolean gdprState;
    private String customerUserIdV2;
    private Boolean resetRequested;

    private String androidId;
    private String imei;
    private String afId;
    private String oaid;
    private Set<String> otherImeis;

    @NonNull
    private final Context context;

    private UserPropertyBuilder(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Each instance is a fresh transaction with no values set.
     */
    static UserPropertyBuilder create(@NonNull Context context) {
        return new UserPropertyBuilder(context);
    }

    @Override
    @NonNull
    public SettingsStore.Transaction setAppsFlyerId(@NonNull String s) {
        this.afId = s;
        return this;
    }

    @Override
    public void apply() {
        final Bundle data = new Bundle();
        boolean dirty = false;

        // The reset runs even when no property follows, and it runs before the provider call, so
        // new values are sent after it.
        if (resetRequested != null && resetRequested) {
            AutopilotProvider.reset();
        }
        // For example, setCustomAdId("") adds nothing, while setInitialized(false) adds the GDPR
        // key and makes the call happen.
        if (!TextUtils.isEmpty(customerUserId)) {
            data.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserId);
            dirty = true;
        }
        if (gdprState != null) {
            data.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", gdprState);
            dirty = true;
        }
        if (!TextUtils.isEmpty(customerUserIdV2)) {
            data.putString("EXTRA_KEY_CUSTOMER_USERID_V2_VALUE", customerUserIdV2);
            dirty = true;
        }
        if (!TextUtils.isEmpty(androidId)) {
            data.putString("EXTRA_KEY_ANDROID_ID_VALUE", androidId);
            dirty = true;
        }
        if (!TextUtils.isEmpty(imei)) {
            data.putString("EXTRA_KEY_IMEI_PRIMARY_VALUE", imei);
            dirty = true;
        }
        if (!TextUtils.isEmpty(oaid)) {
            data.putString("EXTRA_KEY_OAID_VALUE", oaid);
            dirty = true;
        }
        if (!TextUtils.isEmpty(afId)) {
            data.putString("EXTRA_KEY_AF_ID", afId);
            dirty = true;
        }
        if (!CollectionUtils.isEmpty(otherImeis)) {
            // The set is copied into an ArrayList because Bundle stores string lists, not sets.
            data.putStringArrayList("EXTRA_KEY_IMEI_OTHER_VALUE", new ArrayList<>(otherImeis));
            dirty = true;
        }

        // Skipping the call when the bundle is empty avoids a provider round trip with no data.
        if (dirty) {
            ContentProviderUtils.call(context, AutopilotProvider.createContentUri(context), "CALL_EDIT_USER_PROPERTY", null, data);
        }
    }

    @Override
    @NonNull
    public SettingsStore.Transaction setCustomAdId(@NonNull String s) {

        // The custom id is sent under the customer user id key.
        this.customerUserId = s;

        return this;
    }

    @Override
    @NonNull
    public SettingsStore.Transaction setInitialized(boolean b) {
        // The flag is stored as the GDPR state and sent as a boolean.
        this.gdprState = b;
        return this;
    }

    @Override
    @NonNull
    public SettingsStore.Transaction markAsUpgradeUser() {
        this.resetRequested = true;
        return this;
    }

}
