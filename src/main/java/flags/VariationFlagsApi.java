package flags;

/**
 * What is known of a topic's variation: whether it has a case value and whether that case is not
 * the bundled default.
 */
public interface VariationFlagsApi {
    boolean hasValue();

    boolean isNotDefault();
}
