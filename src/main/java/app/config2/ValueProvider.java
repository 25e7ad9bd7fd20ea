package app.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import model.ContentMetadata;
import model.PrimitiveKey;

/**
 * The named getters return null until setSource has been called. The source supplies the keys they
 * look up.
 */
public final class ValueProvider implements ValueSource {
    @Nullable
    private ContentMetadata source;

    @NonNull
    private final Map<String, ValueEntry> entries;

    public ValueProvider(@NonNull Map<String, ValueEntry> entries) {
        // The map is held as given, so later changes by the caller show through lookups and
        // getEntries.
        this.entries = entries;
    }

    @Override
    @Nullable
    public Integer getSessionCount() {
        if (source != null) {
            return getTypedValue(source.getWeight(), PrimitiveKey.INTEGER_KEY);
        }
        return null;
    }

    @Override
    @Nullable
    public Integer getSessionDuration() {
        if (source != null) {
            return getTypedValue(source.getYield(), PrimitiveKey.INTEGER_KEY);
        }
        return null;
    }

    @Override
    @Nullable
    public Integer getLaunchCount() {
        if (source != null) {
            return getTypedValue(source.getZone(), PrimitiveKey.INTEGER_KEY);
        }
        return null;
    }

    @Override
    @Nullable
    public Integer getCrashCount() {
        if (source != null) {
            return getTypedValue(source.getExtra(), PrimitiveKey.INTEGER_KEY);
        }
        return null;
    }

    /**
     * Attempt to retrieve a value according to the type in the
     * entry. If the type is incorrect, or if the key isn't present,
     * return null.
     * @param key key in the map
     * @param type expected type of the value
     * @param <T> The type of the value to be retrieved
     * @return Value if possible, otherwise null.
     */
    @Override
    @Nullable
    public <T> T getTypedValue(@NonNull String key, @NonNull PrimitiveKey<T> type) {
        ValueEntry entry = entries.get(key);
        if (entry == null) return null;
        // The unchecked cast follows the type comparison. It relies on ValueEntry's constructor
        // binding the value and its PrimitiveKey to the same type. A wrong type returns null
        // rather than throwing.
        return (entry.getType().equals(type) ? (T)entry.getValue() : null);
    }

    @Override
    @Nullable
    public NamedValueSet getNamedSet() {
        if (source != null) {
            return getTypedValue(source.getLanguage(), PrimitiveKey.NAMED_VALUE_SET_KEY);
        }
        return null;
    }

    @Override
    @Nullable
    public String getString() {
        if (source != null) {
            return getTypedValue(source.getVideo(), PrimitiveKey.STRING_KEY);
        }
        return null;
    }

    @Override
    @NonNull
    public Map<String, ValueEntry> getEntries() {
        return entries;
    }

    public void setSource(@NonNull ContentMetadata source) {
        this.source = source;
    }
}
