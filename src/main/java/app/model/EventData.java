/*
 * Holds one recorded event. It is keyed by an optional integer id, but equals and hashCode use
 * only a uuid string, which the constructor fills at random when none is given. The extra string,
 * case list and params map go through ImmutableMaps helpers in the constructor, so the getters
 * return those results rather than the caller's own objects.
 */
package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.result.ItemKey;
import app.result.Variant;
import app.startup.Keyed;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import logging.ImmutableMaps;

public class EventData extends Keyed<Integer> {

    @Nullable
    private final String label;
    @NonNull
    private final String uuid;
    @Nullable
    private final Double value;
    @NonNull
    private final Variant eventType;
    private final int priority;
    private final boolean needToFix;
    @NonNull
    private final String name;
    private final long timestamp;
    @Nullable
    private final String extra;
    @NonNull
    private final List<ItemKey> cases;
    @NonNull
    private final Map<Integer, String> params;

    public EventData(
            @Nullable Integer eventId,
            @Nullable String uuid,
            boolean needToFix,
            @NonNull String name,
            @Nullable Double value,
            @NonNull Variant eventType,
            long eventTriggeredTime,
            @Nullable String eventExtra,
            @Nullable List<ItemKey> cases,
            @Nullable Map<Integer, String> dynamicParams,
            int priority,
            @Nullable String label
    ) {
        // The key may be null, so an event with no id yet still builds, and getEventId then
        // returns null.
        super(eventId);
        this.label = label;
        // A random identifier is used when none is given
        if (!TextUtils.isEmpty(uuid)) {
            this.uuid = uuid;
        } else {
            // Example: a uuid of null or "" both reach this branch, so two events built without a
            // uuid get different random ids and never compare equal.
            this.uuid = UUID.randomUUID().toString();
        }
        this.value = value;
        this.eventType = eventType;
        this.priority = priority;
        this.needToFix = needToFix;
        this.name = name;
        // The trigger time is stored as given, with no range check.
        this.timestamp = eventTriggeredTime;
        this.extra = ImmutableMaps.copyString(eventExtra);
        this.cases = ImmutableMaps.immutableList(cases);
        this.params = ImmutableMaps.immutableMap(dynamicParams);
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public Integer getEventId() {
        return getKey();
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }

        if (o instanceof EventData) {
            // Only the uuid decides equality. Two events with the same id, name and timestamp but
            // different uuids are unequal, and events with different ids but one uuid are equal.
            return TextUtils.equals(uuid, ((EventData) o).uuid);
        }
        return false;
    }

    @NonNull
    public Variant getEventType() {
        return eventType;
    }

    @Nullable
    public Double getValue() {
        return value;
    }

    @NonNull
    public Map<Integer, String> getParams() {
        return params;
    }

    @Override
    public int hashCode() {
        // Hashes the uuid alone, matching equals. The constructor always sets uuid, so it is never
        // null here.
        return uuid.hashCode();
    }

    public int getPriority() {
        return priority;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public List<ItemKey> getCases() {
        return cases;
    }

    public boolean isNeedToFix() {
        return needToFix;
    }
}
