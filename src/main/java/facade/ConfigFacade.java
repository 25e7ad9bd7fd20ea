/*
 * Supplies one Component, fixed at construction, as the container AbstractFacade gets from
 * getContainer; every call returns that same instance.
 */
package facade;

import androidx.annotation.NonNull;

import com.briverex.alliance.facade.impl.AbstractFacade;

import component.Component;

/**
 * Facade over a single Component fixed at construction.
 */
public final class ConfigFacade extends AbstractFacade {

    @NonNull
    private final Component component;

    public ConfigFacade(@NonNull Component component) {
        this.component = component;
    }

    @Override
    @NonNull
    protected Component getContainer() {
        return component;
    }
}
