package component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Tag;

import java.util.Collection;

/**
 * Keeps the root component and one component per account tag (app.session3.ServiceManager).
 */
public abstract class ComponentManager {

    public abstract boolean init(@NonNull Context context, boolean forDebug);

    /** Null on success, else why the login was refused. */
    @Nullable
    public abstract LoginResult login(@NonNull Tag tag);

    /** Null on success, else why the logout was refused. */
    @Nullable
    public abstract LoginResult logout(@NonNull Tag tag);

    @NonNull
    public abstract Collection<Component> getComponents();

    @Nullable
    public abstract Component getCurrentComponent();

    @NonNull
    public abstract Component getDefaultComponent();

    @Nullable
    public abstract Component getComponent(@NonNull Tag tag);

    @NonNull
    public abstract Component getRootComponent();
}
