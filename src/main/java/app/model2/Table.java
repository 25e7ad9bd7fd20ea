/*
 * Versioned map from symbol to Rank, stored through ImmutableMaps.immutableMap; getIndex turns a
 * symbol into its rank.
 */
package app.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import logging.ImmutableMaps;

public final class Table {
    private final int version;
    @NonNull
    private final Map<String, Rank> entries;

    public Table(int version,
                 @NonNull Map<String, Rank> entries) {
        this.version = version;
        this.entries = ImmutableMaps.immutableMap(entries);
    }

    /**
     * Returns -1 for a null or empty symbol, or for one not in the map; for example, entries {"x":
     * Rank("x", 3)} give 3 for "x" and -1 for "y".
     */
    public int getIndex(String symbol) {
        if (!TextUtils.isEmpty(symbol)) {
            Rank entry = entries.get(symbol);
            if (entry != null) {
                return entry.getRank();
            }
        }
        return -1;
    }

    @NonNull
    public Map<String, Rank> getEntries() {
        return entries;
    }

    public int getVersion() {
        return version;
    }
}
