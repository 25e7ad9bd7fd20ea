/*
 * Collects changes to the stored user profile through one builder taken at construction, and
 * reports whether any of them differed from what was stored. Each setter logs the value, compares
 * it with the profile's current value, and writes it into the builder only when it differs or none
 * is stored. Nothing is saved until apply, which commits the builder and returns the flag.
 */
package app.userprops;

import androidx.annotation.NonNull;

import java.util.Set;

import app.config2.ConfigStatus;
import app.config2.NamedValueSet;
import logging.Logger2;
import clock.ClockModule;
import properties.UserProperties;

final class UserPropertiesEditor implements UserProperties {
    /**
     * Set by any setter that finds a difference and never reset, so apply returns true if any
     * change was seen during this editor's life.
     */
    private boolean changed = false;
    @NonNull
    private final ClockModule profile;
    @NonNull
    private final ClockModule.Builder editor;

    UserPropertiesEditor(@NonNull ClockModule profile) {
        this.profile = profile;
        this.editor = profile.edit();
    }

    @NonNull
    @Override
    public UserProperties setAfId(@NonNull String id) {
        Logger2.log("AP_App_UserProperty", "Set AfId = '%s'", id);
        final String afId = profile.getAfId();
        // Example: a stored null or 'x' with id 'y' marks a change; a stored 'y' with id 'y'
        // leaves both the builder and the flag alone.
        boolean isChanged = afId == null || !afId.equals(id);
        if (isChanged) {
            editor.setAfId(id);
            changed = true;
        }
        return this;
    }

    @Override
    public boolean apply() {
        // The builder is committed even when nothing changed; the return value tells the caller
        // whether anything did.
        editor.apply();
        return changed;
    }

    @NonNull
    @Override
    public UserProperties setCustomerUserId(@NonNull String id) {
        Logger2.log("AP_App_UserProperty", "Set customerUserId = '%s'", id);
        final String userId = profile.getCustomerUserId();
        boolean isChanged = userId == null || !userId.equals(id);
        if (isChanged) {
            editor.setCustomerUserId(id);
            changed = true;
        }
        return this;
    }

    @NonNull
    @Override
    public UserProperties setOaid(@NonNull String oaid) {
        Logger2.log("AP_App_UserProperty", "Set oaid = '%s'", oaid);
        final String currentOaid = profile.getOaid();
        boolean isChanged = currentOaid == null || !currentOaid.equals(oaid);
        if (isChanged) {
            editor.setOaid(oaid);
            changed = true;
        }
        return this;
    }

    @NonNull
    @Override
    public UserProperties setImei(@NonNull String primaryIMEI, @NonNull Set<String> otherIMEIs) {
        Logger2.log("AP_App_UserProperty", "Set IMEI primaryIMEI = '%s' otherIMEI = '%s'", primaryIMEI, otherIMEIs);
        final NamedValueSet current = profile.getImeiSet();
        // The primary and other IMEIs are compared as one NamedValueSet, so the result depends on
        // that type's equals.
        final NamedValueSet imeiSet = new NamedValueSet(primaryIMEI, otherIMEIs);
        boolean isChanged = current == null || !current.equals(imeiSet);
        if (isChanged) {
            editor.setImeiSet(imeiSet);
            changed = true;
        }
        return this;
    }

    @NonNull
    @Override
    public UserProperties setAndroidId(@NonNull String androidId) {
        Logger2.log("AP_App_UserProperty", "Set androidId = '%s'", androidId);
        final String currentAndroidId = profile.getAndroidId();
        boolean isChanged = currentAndroidId == null || !currentAndroidId.equals(androidId);
        if (isChanged) {
            editor.setAndroidId(androidId);
            changed = true;
        }
        return this;
    }

    @NonNull
    @Override
    public UserProperties setCustomerUserIdV2(@NonNull String id) {
        Logger2.log("AP_App_UserProperty", "Set customerUserIdV2 = '%s'", id);
        final String userId = profile.getCustomerUserIdV2();
        boolean isChanged = userId == null || !userId.equals(id);
        if (isChanged) {
            editor.setCustomerUserIdV2(id);
            changed = true;
        }
        return this;
    }

    @NonNull
    @Override
    public UserProperties setGdprConsentStatus(@NonNull ConfigStatus status) {
        Logger2.log("AP_App_UserProperty", "Set gdprConsentStatus = '%s'", status.getValue());
        // The consent time is only recorded the first time consent is granted.
        if (status.equals(ConfigStatus.STATE_B) && profile.getGdprConsentTime() == null) {
            editor.setGdprConsentTime(System.currentTimeMillis());
        }
        // Unlike the other setters, the status is written on every call; only the changed flag
        // depends on the comparison.
        editor.setGdprConsentStatus(status);
        // Compared against the stored status, which apply has not yet updated, so setting the same
        // new status twice still counts as one change.
        if (!status.equals(profile.getConfigStatus())) {
            changed = true;
        }
        return this;
    }
}
