package storage;

import androidx.annotation.NonNull;

import app.config2.ValueSource;
import app.startup.ProvidingModule;
import userproperty.UserProperties;

/**
 * The account's custom-audience properties and the request values built from them
 * (app.property.PropertyStore).
 */
public abstract class CustomAudienceStore extends ProvidingModule {

    /** A new editor; nothing is kept until its apply(). */
    @NonNull
    public abstract UserProperties openEditor();

    /** The values sent with each request to the config server. */
    @NonNull
    public abstract ValueSource getValueSource();
}
