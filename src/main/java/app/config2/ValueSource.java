/*
 * Declares typed lookup of configuration values by key, plus named getters for particular
 * settings. Each stored ValueEntry keeps its value together with a PrimitiveKey type tag. In
 * ValueProvider the tag is checked before a value is handed out.
 */
package app.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import model.PrimitiveKey;

/*
Typed access to configuration values stored by key.
 */
public interface ValueSource {
    class ValueEntry<T> {
        @NonNull
        private final String key;

        @NonNull
        private final T value;

        @NonNull
        private final PrimitiveKey<T> type;

        public ValueEntry(@NonNull String key, @NonNull T value, @NonNull PrimitiveKey<T> type) {
            this.key = key;
            this.value = value;
            this.type = type;
        }

        @NonNull
        public String getKey() {
            return key;
        }

        @NonNull
        public PrimitiveKey<T> getType() {
            return type;
        }

        @NonNull
        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            // Only the value is compared: entries with different keys or type tags but equal
            // values count as equal, for example two Integer 5 entries under different keys.
            return obj instanceof ValueEntry && value.equals(((ValueEntry<?>) obj).value);
        }

        @Override
        public int hashCode() {
            // Hashes the value alone, matching equals.
            return value.hashCode();
        }
    }

    /**
     * ValueProvider returns null when the key is absent or the stored type tag differs from type,
     * instead of throwing a ClassCastException.
     */
    @Nullable
    <T> T getTypedValue(@NonNull String key, @NonNull PrimitiveKey<T> type);

    @Nullable
    Integer getSessionCount();

    @Nullable
    Integer getSessionDuration();

    @Nullable
    Integer getLaunchCount();

    @Nullable
    Integer getCrashCount();

    @Nullable
    NamedValueSet getNamedSet();

    @Nullable
    String getString();

    /**
     * Uses the raw ValueEntry type, so each entry's type must be read from its tag, not from the
     * map's type.
     */
    @NonNull
    Map<String, ValueEntry> getEntries();
}
