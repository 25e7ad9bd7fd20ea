package facade;

import androidx.annotation.NonNull;

import com.briverex.alliance.facade.impl.AbstractFacade;

import service.ServiceContainer;

/**
 * Facade over a single ServiceContainer fixed at construction.
 */
public final class ConfigFacade extends AbstractFacade {

    @NonNull
    private final ServiceContainer config;

    public ConfigFacade(@NonNull ServiceContainer config) {
        this.config = config;
    }

    @Override
    @NonNull
    protected ServiceContainer getContainer() {
        // Always returns the same instance passed to the constructor.
        return config;
    }
}
