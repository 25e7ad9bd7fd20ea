/*
 * Pairs a key with an integer rank; only the rank can be read back.
 */
package app.model2;

import androidx.annotation.NonNull;

public final class Rank {
    @NonNull
    private final String key;
    private final int rank;

    public Rank(@NonNull String key, int rank) {
        this.key = key;
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }
}
