/*
 * Declares a dependency whose one job is looking up an event definition by name, which may yield
 * null.
 */
package app.appevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ListEvent;
import app.startup.ProvidingDependency;

public abstract class AppEventProvider extends ProvidingDependency {
    @Nullable
    public abstract ListEvent findEvent(@NonNull String name);
}
