package autopilot;

/**
 * The state of a topic's config.
 */
public interface Status {

    /**
     * True once the topic's config is fetched.
     */
    boolean isFetched();
}
