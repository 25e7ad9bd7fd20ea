/*
 * Collects the fields of one EventData and hands them to the EventData constructor in build. A
 * builder starts either from a name and Variant with empty items and properties, or from an
 * existing EventData whose getters fill every field, so a stored event can be changed in a few
 * fields and rebuilt. Each setter returns the builder itself so calls can be chained, and build
 * fills in the current time when no timestamp was set.
 */
package data.norsatec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.result.ItemKey;
import app.result.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class EventDataBuilder {
    private String eventName;
    private Integer priority;
    private String caseId;
    private Double score;
    private Variant type;
    private boolean enabled;
    private String tag;
    private long timestamp;
    /**
     * No setter writes flags, so a builder started from a name and Variant always passes 0 here.
     */
    private int flags;
    private String language;

    /**
     * addItem appends to this list; with the EventData constructor it is the list that getCases
     * returned.
     */
    private List<ItemKey> items;
    private Map<Integer, String> properties;

    /**
     * Starts with empty items and properties. Every other field stays null, false or zero until it
     * is set.
     */
    public EventDataBuilder(@NonNull final String eventName, @NonNull final Variant type) {
        this.type = type;
        this.eventName = eventName;
        this.items = new ArrayList<>();
        this.properties = new HashMap<>();
    }

    /**
     * Takes each field from eventData. Note that flags comes from getPriority, while priority
     * comes from getEventId.
     */
    public EventDataBuilder(@NonNull final EventData eventData) {
        this.properties = eventData.getParams();
        this.priority = eventData.getEventId();
        this.caseId = eventData.getUuid();
        this.eventName = eventData.getName();
        this.type = eventData.getEventType();
        this.score = eventData.getValue();
        this.enabled = eventData.isNeedToFix();
        this.flags = eventData.getPriority();
        this.tag = eventData.getExtra();
        this.timestamp = eventData.getTimestamp();
        this.items = eventData.getCases();
        this.language = eventData.getLabel();
    }

    /**
     * Items keep the order of the calls, and the same ItemKey added twice appears twice.
     */
    public EventDataBuilder addItem(@NonNull final ItemKey ruleItem) {
        items.add(ruleItem);
        return this;
    }

    public EventData build() {
        // A timestamp of 0 counts as unset and is replaced with the current time when building.
        if (timestamp == 0) {
            // The field itself is overwritten, so a second build on the same builder reuses the
            // first build's time instead of taking a new one.
            timestamp = System.currentTimeMillis();
        }
        // The arguments follow the EventData constructor's order, not the field order: priority
        // goes first and flags comes near the end, so a new field must be placed by that
        // constructor's signature.
        return new EventData(priority, caseId, enabled, eventName, score, type, timestamp, tag, items, properties, flags, language);
    }

    public EventDataBuilder setLanguage(@Nullable final String language) {
        this.language = language;
        return this;
    }

    public EventDataBuilder setPriority(@Nullable final Integer priority) {
        this.priority = priority;
        return this;
    }

    public EventDataBuilder setCaseId(@NonNull final String caseId) {
        this.caseId = caseId;
        return this;
    }

    public EventDataBuilder setScore(@Nullable final Double score) {
        this.score = score;
        return this;
    }

    public EventDataBuilder setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public EventDataBuilder setTag(@Nullable final String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Passing 0 leaves the time to build, which then stamps the current time.
     */
    public EventDataBuilder setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
