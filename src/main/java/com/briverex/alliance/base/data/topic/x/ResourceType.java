package com.briverex.alliance.base.data.topic.x;

/**
 * Where a resource variation value lives: bundled with the app or at a URL.
 */
public enum ResourceType {
    LOCAL,
    REMOTE
}
