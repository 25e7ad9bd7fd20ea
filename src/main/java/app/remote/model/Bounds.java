package app.remote.model;

import androidx.annotation.Nullable;

/**
 * Model class holding three optional integer values: minimum size, maximum size and step.
 */
public final class Bounds {

    /**
     * Minimum size.
     */
    @Nullable
    private final Integer minSize;

    /**
     * Maximum size.
     */
    @Nullable
    private final Integer maxSize;

    /**
     * Step value.
     */
    @Nullable
    private final Integer step;

    /**
     * Constructs a new Bounds instance.
     *
     * @param minSize minimum size; may be null
     * @param maxSize maximum size; may be null
     * @param step    step value; may be null
     */
    public Bounds(@Nullable Integer minSize,
                  @Nullable Integer maxSize,
                  @Nullable Integer step) {
        // Each value may be null independently. Nothing checks that min is at most max or that
        // step is positive, e.g. min 10, max 5 and step 0 is accepted.
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.step = step;
    }

    /**
     * Gets the maximum size.
     *
     * @return max size, or null if unspecified
     */
    @Nullable
    public Integer getMaxSize() {
        // Unboxing a null result throws NullPointerException, so callers must check for null
        // before using it as an int.
        return maxSize;
    }

    /**
     * Gets the minimum size.
     *
     * @return min size, or null if unspecified
     */
    @Nullable
    public Integer getMinSize() {
        return minSize;
    }

    /**
     * Gets the step value.
     *
     * @return step, or null if unspecified
     */
    @Nullable
    public Integer getStep() {
        return step;
    }
}
