/*
 * Holds the three parts of a resource value unchanged. MembersValue parcels them as strings, with
 * the type written by its enum name.
 */
package com.briverex.alliance.base.data.topic.x;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A resource variation value: its path or URL, its checksum and where it lives.
 */
public final class ResourceValue {
    @NonNull
    private final String value;
    /**
     * The only nullable field, so a resource may have no checksum.
     */
    @Nullable
    private final String checksum;
    @NonNull
    private final ResourceType type;

    public ResourceValue(@NonNull String value, @Nullable String checksum, @NonNull ResourceType type) {
        this.value = value;
        this.checksum = checksum;
        this.type = type;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Nullable
    public String getChecksum() {
        return checksum;
    }

    @NonNull
    public ResourceType getType() {
        return type;
    }
}
