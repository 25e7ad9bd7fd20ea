package app.model;

import androidx.annotation.NonNull;

import app.startup.Keyed;

import java.util.List;

import logging.ImmutableMaps;

/**
 * The key is the topic name. ConfigParser fills it with the topic's event names.
 */
public final class GroupEvent extends Keyed<String> {

    @NonNull
    private final List<String> eventNames;

    public GroupEvent(@NonNull String key, @NonNull List<String> eventNames) {
        super(key);
        this.eventNames = ImmutableMaps.immutableList(eventNames);
    }

    @NonNull
    public List<String> getEventNames() {
        return eventNames;
    }

    @NonNull
    public String getTopicName() {
        return getKey();
    }

}
