package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;

public final class TimedEvent extends Keyed<String> {

    private final boolean isDefault;

    @NonNull
    private final String caseId;
    /**
     * Stored as given with no range check, so zero or negative times pass through.
     */
    private final long lastFetchTime;

    public TimedEvent(
            @NonNull String key,
            @Nullable String caseId,
            long lastFetchTime,
            boolean isDefault
    ) {
        super(key);
        this.isDefault = isDefault;
        // A null case id becomes empty, so getCaseId never returns null.
        if (caseId != null) {
            this.caseId = caseId;
        } else {
            this.caseId = "";
        }
        this.lastFetchTime = lastFetchTime;
    }


    @NonNull
    public String getCaseId() {
        return caseId;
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
