package properties;

import androidx.annotation.NonNull;

import app.startup.ProvidingDependency;

/**
 * The root dependency that owns the identity properties (app.userprops.UserPropertiesModule).
 */
public abstract class UserPropertiesProvider extends ProvidingDependency {

    /**
     * A new editor; nothing is saved until its apply().
     */
    @NonNull
    public abstract UserProperties edit();
}
