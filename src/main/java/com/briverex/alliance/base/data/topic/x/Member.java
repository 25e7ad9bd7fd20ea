/*
 * Pairs a member's name with its value; MembersValue keys its members by this name. Both fields
 * are final and are set once, in the constructor.
 */
package com.briverex.alliance.base.data.topic.x;

import androidx.annotation.NonNull;

/**
 * One named member of a struct variation value.
 */
public final class Member<T> {
    @NonNull
    private final String name;
    @NonNull
    private final T value;

    public Member(@NonNull String name, @NonNull T value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public T getValue() {
        return value;
    }
}
