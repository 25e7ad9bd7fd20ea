/*
 * Reads two VariationFlagsApi checks once at construction: isNotDefault backs isActive and
 * hasValue backs isRunning, so later flag changes are not reflected.
 */
package facade;

import androidx.annotation.NonNull;

import app.init.ModuleStatus;

import flags.VariationFlagsApi;

public class VariationStatus implements ModuleStatus {

    private final boolean restricted;
    private final boolean granted;

    public VariationStatus(@NonNull VariationFlagsApi flags) {
        this.restricted = flags.hasValue();
        this.granted = flags.isNotDefault();
    }

    @Override
    public boolean isActive() {
        return granted;
    }

    @Override
    public boolean isRunning() {
        return restricted;
    }
}
