package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;

public final class TimedEvent extends Keyed<String> {

    private final boolean isDefault;

    @NonNull
    private final String name;
    /**
     * Stored as given with no range check, so zero or negative times pass through.
     */
    private final long lastFetchTime;

    public TimedEvent(
            @NonNull String key,
            @Nullable String text,
            long lastFetchTime,
            boolean isDefault
    ) {
        super(key);
        this.isDefault = isDefault;
        // A null text becomes empty, so getName never returns null.
        if (text != null) {
            this.name = text;
        } else {
            this.name = "";
        }
        this.lastFetchTime = lastFetchTime;
    }


    @NonNull
    public String getName() {
        return name;
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    @NonNull
    public String getId() {
        return getKey();
    }

    public boolean isDefault() {
        return isDefault;
    }

}
