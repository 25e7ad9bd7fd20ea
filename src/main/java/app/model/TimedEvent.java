package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;

public final class TimedEvent extends Keyed<String> {

    private final boolean enabled;

    @NonNull
    private final String name;
    /**
     * Stored as given with no range check, so zero or negative durations pass through.
     */
    private final long duration;

    public TimedEvent(
            @NonNull String key,
            @Nullable String text,
            long duration,
            boolean enabled
    ) {
        super(key);
        this.enabled = enabled;
        // A null text becomes empty, so getName never returns null.
        if (text != null) {
            this.name = text;
        } else {
            this.name = "";
        }
        this.duration = duration;
    }


    @NonNull
    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    @NonNull
    public String getId() {
        return getKey();
    }

    public boolean isEnabled() {
        return enabled;
    }

}
