/*
 * Pairs a name with a read-only set of strings; two instances are equal only when both the names
 * and the sets match, and the hash code sums both parts.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * A name together with an unmodifiable set of string values.
 */
public final class NamedValueSet {
    @NonNull
    private final String name;

    @NonNull
    private final Set<String> values;

    public NamedValueSet(@NonNull String name,
                         @NonNull Set<String> values) {
        this.name = name;
        // Collections.unmodifiableSet is a view, not a copy, so later changes to the caller's set
        // still show through getValues, equals and hashCode.
        this.values = Collections.unmodifiableSet(values);
    }

    @NonNull
    public Set<String> getValues() {
        return values;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        return obj instanceof NamedValueSet
                && TextUtils.equals(name, ((NamedValueSet)obj).name)
                && values.equals(((NamedValueSet)obj).values);
    }

    @Override
    public int hashCode() {
        // Sums the name hash and the set hash, so equal instances always get equal hashes.
        return name.hashCode() + values.hashCode();
    }
}
