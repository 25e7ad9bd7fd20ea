package app.remote.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Model class holding a link target with an optional label.
 */
public class Link {

    /**
     * The target of the link.
     */
    @NonNull
    private final String url;

    /**
     * Optional label for the link.
     */
    @Nullable
    private final String label;

    /**
     * Constructs a new Link instance.
     *
     * @param url   the target string; must not be null
     * @param label the optional label for the link; may be null
     */
    public Link(@NonNull String url, @Nullable String label) {
        // The target is stored as-is, without parsing or validation, so an empty or malformed
        // string is accepted. A null label means none was given.
        this.url = url;
        this.label = label;
    }

    /**
     * Gets the optional label of the link.
     *
     * @return the label string, or null if not specified
     */
    @Nullable
    public String getLabel() {
        return label;
    }

    /**
     * Gets the target of the link.
     *
     * @return the target string; never null
     */
    @NonNull
    public String getUrl() {
        return url;
    }
}
