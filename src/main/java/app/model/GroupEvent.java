package app.model;

import androidx.annotation.NonNull;

import app.startup.Keyed;

import java.util.List;

import logging.ImmutableMaps;

/**
 * The key is the topic name. ConfigParser fills items with the topic's event names.
 */
public final class GroupEvent extends Keyed<String> {

    @NonNull
    private final List<String> items;

    public GroupEvent(@NonNull String key, @NonNull List<String> items) {
        super(key);
        this.items = ImmutableMaps.immutableList(items);
    }

    @NonNull
    public List<String> getItems() {
        return items;
    }

    @NonNull
    public String getTopicName() {
        return getKey();
    }

}
