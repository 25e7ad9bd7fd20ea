/*
 * Pairs an event name, held as the key, with the topic names that ConfigParser maps it to. It
 * builds one per map entry.
 */
package app.model;

import androidx.annotation.NonNull;

import app.startup.Keyed;

import java.util.List;

public final class ListEvent extends Keyed<String> {

    @NonNull
    private final List<String> topics;

    public ListEvent(String key, @NonNull List<String> topics) {
        super(key);
        this.topics = logging.ImmutableMaps.immutableList(topics);
    }

    @NonNull
    public String getEventName() {
        return getKey();
    }

    @NonNull
    public List<String> getTopics() {
        return topics;
    }

}
