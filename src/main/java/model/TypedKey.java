/*
 * Pairs a type parameter T with its runtime Class, so that a lookup such as
 * PreferenceStore.getOption can hand back a value typed as T. Shared constants cover boxed
 * primitives, String and several model and config types. The constructor is protected, so only
 * this class and subclasses such as PrimitiveKey can make new keys.
 */
package model;

import androidx.annotation.NonNull;

import app.config2.ConfigSnapshot;
import app.config2.ConfigStatus;
import app.config2.NamedValueSet;
import app.config2.ValueProvider;
import app.model.EventData;
import app.remote.model.Catalog;
import app.remote.model.ContentBlockList;
import app.remote.model.Review;

public class TypedKey<T> {
    public static final TypedKey<Integer>  INTEGER_TYPE = new TypedKey(Integer.class);
    public static final TypedKey<Double>   DOUBLE_TYPE = new TypedKey(Double.class);
    public static final TypedKey<Long>     LONG_TYPE    = new TypedKey(Long.class);
    public static final TypedKey<Boolean>  BOOLEAN_TYPE    = new TypedKey(Boolean.class);
    public static final TypedKey<String>  STRING_TYPE    = new TypedKey(String.class);

    public static final TypedKey<ContentBlockList>  CONTENT_BLOCKS_TYPE = new TypedKey(ContentBlockList.class);
    public static final TypedKey<ConfigStatus>  CONFIG_STATUS_TYPE = new TypedKey(ConfigStatus.class);
    public static final TypedKey<Review>  REVIEW_TYPE = new TypedKey(Review.class);

    public static final TypedKey<Catalog>  CATALOG_TYPE    = new TypedKey(Catalog.class);
    public static final TypedKey<ValueProvider>  VALUE_PROVIDER_TYPE = new TypedKey(ValueProvider.class);
    public static final TypedKey<EventData>  EVENT_DATA_TYPE = new TypedKey(EventData.class);
    /**
     * equals is not overridden, so keys compare by identity: this constant and
     * PrimitiveKey.CONFIG_SNAPSHOT_KEY are unequal even though both wrap ConfigSnapshot.class.
     */
    public static final TypedKey<ConfigSnapshot>  CONFIG_SNAPSHOT_TYPE = new TypedKey(ConfigSnapshot.class);
    public static final TypedKey<NamedValueSet> NAMED_VALUE_SET_TYPE = new TypedKey(NamedValueSet.class);

    /**
     * The runtime class for T; because generics are erased, this is what code can use to check or
     * cast a stored value.
     */
    @NonNull
    private final Class<T> type;

    protected TypedKey(@NonNull final Class<T> type) {
        this.type = type;
    }

    @NonNull
    public Class<T> getType() {
        return type;
    }
}
