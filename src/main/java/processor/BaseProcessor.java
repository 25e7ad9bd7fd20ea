package processor;

import androidx.annotation.NonNull;

import app.remote.model.PageResponse;
import app.startup.DependencyProvider;
import controller.ControllerCallback;

/**
 * Turns a config page into config updates for a callback, with the dependencies of its provider.
 */
public abstract class BaseProcessor {

    /** Supplies the config page to process. */
    public interface PageSource {
        @NonNull
        PageResponse get();
    }

    @NonNull
    protected final DependencyProvider provider;

    protected BaseProcessor(@NonNull DependencyProvider provider) {
        this.provider = provider;
    }

    public abstract void process(@NonNull PageSource source, @NonNull ControllerCallback callback);
}
