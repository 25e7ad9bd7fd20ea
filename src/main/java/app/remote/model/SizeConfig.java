package app.remote.model;

import androidx.annotation.Nullable;

/**
 * Model class holding optional {@link Bounds}.
 */
public final class SizeConfig {

    /**
     * The bounds object.
     * Nullable if not defined.
     */
    @Nullable
    private final Bounds bounds;

    /**
     * Constructs a new SizeConfig instance.
     *
     * @param bounds optional bounds, may be null
     */
    public SizeConfig(@Nullable Bounds bounds) {
        // No default bounds are substituted, so callers must null-check getBounds().
        this.bounds = bounds;
    }

    /**
     * Gets the bounds.
     *
     * @return the {@link Bounds} instance or null if unspecified
     */
    @Nullable
    public Bounds getBounds() {
        return bounds;
    }
}
