/*
 * Holds a count and an optional label, both fixed at construction. Only the count has a getter.
 */
package app.model;

import androidx.annotation.Nullable;

public class Tally {

    private final int count;
    @Nullable
    private final String label;

    public Tally(int count, @Nullable String label) {
        this.count = count;
        this.label = label;
    }

    public int getCount() {
        return count;
    }

}
