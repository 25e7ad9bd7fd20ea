/*
 * Collects profile settings in a Draft and writes them to a UserProperties editor in one batch.
 * The put methods only record values on the Draft and return this for chaining, so nothing reaches
 * the store until apply. apply hands a runnable to AppExecutors.runOnMainThread. The runnable
 * copies each non-null Draft field into the store and commits it. If the commit reports success,
 * it sends SETTINGS_CHANGED to the BaseEventHandler of each component. A field that was never put
 * stays null and leaves the stored value untouched.
 */
package facade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import app.init.SettingsProvider;

import app.config2.ConfigStatus;

import app.model.EventType;

import events.BaseEventHandler;

import app.platform.AppExecutors;

import component.Component;
import component.ComponentManager;

import properties.UserProperties;
import properties.UserPropertiesProvider;

public class ProfileEditor implements SettingsProvider.SettingsEditor {

    @NonNull
    private final UserProperties store;
    @NonNull
    private final ComponentManager components;
    /**
     * The runnable reads pending when it runs, not when apply is called. If it runs later, puts
     * made in between are also written. The Draft is never reset, so a second apply writes every
     * earlier value again.
     */
    private final Draft pending;

    ProfileEditor(@NonNull UserPropertiesProvider store, @NonNull ComponentManager components) {
        // Each ProfileEditor opens its own UserProperties editor, so separate editors never share pending
        // writes.
        this.store = store.edit();
        this.components = components;
        this.pending = new Draft();
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putAfId(@NonNull String afId) {
        // A later call overwrites the earlier one.
        pending.afId = afId;
        return this;
    }

    @Override
    public void apply() {
        //noinspection Convert2Lambda
        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pending.consentStatus != null) store.setGdprConsentStatus(pending.consentStatus);
                if (pending.customerUserId != null) store.setCustomerUserId(pending.customerUserId);
                if (pending.oaid != null) store.setOaid(pending.oaid);
                if (pending.androidId != null) store.setAndroidId(pending.androidId);
                if (pending.customerUserIdV2 != null) store.setCustomerUserIdV2(pending.customerUserIdV2);
                if (pending.afId != null) store.setAfId(pending.afId);
                // The IMEIs are written only when both the primary one and the others were
                // supplied together through putImei.
                if (pending.primaryImei != null && pending.otherImeis != null)
                    store.setImei(pending.primaryImei, pending.otherImeis);
                // Components are notified only when store.apply returns true. A false result sends
                // no event and leaves the Draft as it was.
                boolean wasApplied = store.apply();

                if (wasApplied) {
                    var containers = components.getComponents();
                    for (Component component : containers) {
                        // Components without a BaseEventHandler dependency are skipped.
                        BaseEventHandler handler = component.getDependency(BaseEventHandler.class);
                        if (handler != null) handler.handleEvent(EventType.SETTINGS_CHANGED);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putCustomerUserId(@NonNull String customerUserId) {
        pending.customerUserId = customerUserId;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putCustomerUserIdV2(@NonNull String customerUserIdV2) {
        pending.customerUserIdV2 = customerUserIdV2;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putGdprState(boolean enabled) {
        // Any call fixes the consent status, so apply writes STATE_B (granted) or STATE_C (denied) from then on.
        pending.consentStatus = enabled ? ConfigStatus.STATE_B : ConfigStatus.STATE_C;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putAndroidId(@NonNull String androidId) {
        pending.androidId = androidId;
        return this;
    }

    @Override
    @NonNull
    public SettingsProvider.SettingsEditor putOaid(@NonNull String oaid) {
        pending.oaid = oaid;
        return this;
    }

    @NonNull
    @Override
    public SettingsProvider.SettingsEditor putImei(@NonNull String primaryImei, @NonNull Set<String> otherImeis) {
        // A second call replaces both values, and apply passes the pair to a single setImei call.
        pending.primaryImei = primaryImei;
        pending.otherImeis = otherImeis;
        return this;
    }

    /**
     * One nullable slot per setting. Null means not supplied, and apply skips it.
     */
    static class Draft {

        @Nullable
        String afId;
        @Nullable
        ConfigStatus consentStatus;
        @Nullable
        String customerUserId;
        @Nullable
        String oaid;
        @Nullable
        String customerUserIdV2;
        @Nullable
        String androidId;
        @Nullable
        Set<String> otherImeis;
        @Nullable
        String primaryImei;
    }
}
