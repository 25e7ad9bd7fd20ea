/*
 * Holds one fetch: its reason, the topic links to request, and the value source whose entries are
 * compared with the saved provider and later stored.
 */
package app.config.fetch;

import androidx.annotation.NonNull;

import app.config2.ValueSource;
import app.model.EventType;
import app.remote.model.Link;

import java.util.List;

@SuppressWarnings("WeakerAccess")
final class FetchPlan {
    @NonNull
    private final EventType reason;
    @NonNull
    private final List<Link> entries;
    @NonNull
    private final ValueSource metadata;

    FetchPlan(@NonNull EventType reason, @NonNull List<Link> entries, @NonNull ValueSource metadata) {
        this.reason = reason;
        this.entries = entries;
        this.metadata = metadata;
    }

    @NonNull
    public List<Link> getEntries() {
        return entries;
    }

    @NonNull
    public ValueSource getMetadata() {
        return metadata;
    }
}
