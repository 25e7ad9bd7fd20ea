package userproperty;

import androidx.annotation.NonNull;

/**
 * Editor of the custom-audience user properties (app.property.UserPropertyEditor): each value is
 * checked against its definition before it is kept.
 */
public interface UserProperties {

    @NonNull
    UserProperties setUserProperty(@NonNull String key, String value);

    @NonNull
    UserProperties setLevelUserProperty(@NonNull String key, int value);

    @NonNull
    UserProperties setDoubleUserProperty(@NonNull String key, double value);

    @NonNull
    UserProperties setBooleanUserProperty(@NonNull String key, boolean value);

    /** Ends the install's new-user phase on apply; the properties stay. */
    @NonNull
    UserProperties reset();

    void apply();
}
