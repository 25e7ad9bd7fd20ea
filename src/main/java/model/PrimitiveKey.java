/*
 * A closed set of TypedKey constants for boxed primitives, String and two config types. Because
 * the class is final and its constructor is private, no other PrimitiveKey can be created, so a
 * parameter of this type accepts only these constants.
 */
package model;

import androidx.annotation.NonNull;

import app.config2.ConfigSnapshot;
import app.config2.NamedValueSet;

public final class PrimitiveKey<T> extends TypedKey<T> {
    public static final PrimitiveKey<Integer> INTEGER_KEY = new PrimitiveKey(Integer.class);
    public static final PrimitiveKey<Double> DOUBLE_KEY = new PrimitiveKey(Double.class);
    public static final PrimitiveKey<Long> LONG_KEY = new PrimitiveKey(Long.class);
    public static final PrimitiveKey<Boolean> BOOLEAN_KEY = new PrimitiveKey(Boolean.class);
    public static final PrimitiveKey<String> STRING_KEY = new PrimitiveKey(String.class);

    public static final PrimitiveKey<ConfigSnapshot> CONFIG_SNAPSHOT_KEY = new PrimitiveKey(ConfigSnapshot.class);
    /**
     * This key is a different object from TypedKey.NAMED_VALUE_SET_TYPE even though both carry the
     * same class.
     */
    public static final PrimitiveKey<NamedValueSet> NAMED_VALUE_SET_KEY = new PrimitiveKey<>(NamedValueSet.class);

    private PrimitiveKey(@NonNull Class<T> cls) {
        super(cls);
    }
}
