package app.remote.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Model class wrapping a list of {@link ContentBlock} instances.
 */
public class ContentBlockList {

    /**
     * List of content blocks contained in this list.
     */
    @NonNull
    private final List<ContentBlock> blocks;

    /**
     * Constructs a new ContentBlockList with the given list of blocks.
     *
     * @param blocks list of {@link ContentBlock} instances
     */
    public ContentBlockList(@NonNull List<ContentBlock> blocks) {
        // The list is stored without copying or wrapping, so later changes by the caller show
        // through getBlocks().
        this.blocks = blocks;
    }

    /**
     * Gets the list of content blocks.
     *
     * @return list of {@link ContentBlock}
     */
    @NonNull
    public List<ContentBlock> getBlocks() {
        return blocks;
    }
}
