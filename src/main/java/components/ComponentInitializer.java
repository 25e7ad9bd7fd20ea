package components;

/**
 * Starts the framework's components in every process, before the GDPR consent state loads. This
 * program adds no components of its own here.
 */
public final class ComponentInitializer {
    private ComponentInitializer() {
    }

    public static void init() {
    }
}
