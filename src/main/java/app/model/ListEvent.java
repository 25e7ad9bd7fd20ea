package app.model;

import androidx.annotation.NonNull;

import app.startup.Keyed;

import java.util.List;

/**
 * The key doubles as the event name, which getEventName returns.
 */
public final class ListEvent extends Keyed<String> {

    @NonNull
    private final List<String> items;

    public ListEvent(String key, @NonNull List<String> items) {
        super(key);
        this.items = logging.ImmutableMaps.immutableList(items);
    }

    @NonNull
    public String getEventName() {
        return getKey();
    }

    @NonNull
    public List<String> getItems() {
        return items;
    }

}
