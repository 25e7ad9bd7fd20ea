package properties;

import androidx.annotation.NonNull;

import app.config2.ConfigStatus;

import java.util.Set;

/**
 * Editor of the identity properties kept in the SDK profile (app.userprops.UserPropertiesEditor).
 */
public interface UserProperties {

    @NonNull
    UserProperties setAfId(@NonNull String id);

    @NonNull
    UserProperties setCustomerUserId(@NonNull String id);

    @NonNull
    UserProperties setCustomerUserIdV2(@NonNull String id);

    @NonNull
    UserProperties setOaid(@NonNull String oaid);

    @NonNull
    UserProperties setAndroidId(@NonNull String androidId);

    @NonNull
    UserProperties setImei(@NonNull String primaryIMEI, @NonNull Set<String> otherIMEIs);

    @NonNull
    UserProperties setGdprConsentStatus(@NonNull ConfigStatus status);

    /**
     * Saves the edits; true when any stored value changed.
     */
    boolean apply();
}
