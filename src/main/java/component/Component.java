package component;

import android.content.Context;

import androidx.annotation.NonNull;

import app.startup.DependencyProvider;
import app.startup.Tag;

/**
 * A container of the SDK's services for one account tag (app.session3.BaseRouter). A component
 * looks up what it lacks in its parent; the root is its own parent.
 */
public interface Component extends DependencyProvider {

    /**
     * Builds the component's services. Returns false when it is already initialized or a service
     * fails to set up.
     */
    boolean init(@NonNull Context context, @NonNull Tag tag, @NonNull Component parent);

    /**
     * Shuts the component's services down; init may run again afterwards.
     */
    void destroy();
}
