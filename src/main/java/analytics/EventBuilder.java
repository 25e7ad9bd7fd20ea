/*
 * Mutable, chainable holder of one event's fields that build() turns into an EventData.
 * BaseEventProcessor starts it from a name and type and fills in client id, value, new-user flag,
 * topic and timestamp. The processors then add cases, and for topic events also parameter
 * dimensions and a source version. The other constructor reloads every field from an existing
 * EventData.
 */
package analytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.result.ItemKey;
import app.result.Variant;
import model.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBuilder {
    /**
     * Maps a parameter's index in the topic's param table to the parameter's value.
     */
    @NonNull
    private Map<Integer, String> dimensions;

    private Integer eventId;

    @Nullable
    private String uuid;

    @NonNull
    private String eventName;

    @NonNull
    private Variant eventType;

    @Nullable
    private Double value;

    private boolean newUser;

    /**
     * Set by TopicEventProcessor to the param table version; the copying constructor reads it back
     * from the EventData's priority.
     */
    private int source;

    private String clientId;

    private long timestamp;

    @NonNull
    private List<ItemKey> cases;

    private String topic;

    /**
     * Copies each field from an EventData under that class's own name: params become dimensions,
     * needToFix becomes the new-user flag, priority becomes the source, extra becomes the client
     * id and label becomes the topic.
     */
    public EventBuilder(@NonNull EventData event) {
        this.dimensions = event.getParams();
        this.eventId = event.getEventId();
        this.uuid = event.getUuid();
        this.eventName = event.getName();
        this.eventType = event.getEventType();
        this.value = event.getValue();
        this.newUser = event.isNeedToFix();
        this.source = event.getPriority();
        this.clientId = event.getExtra();
        this.timestamp = event.getTimestamp();
        this.cases = event.getCases();
        this.topic = event.getLabel();
    }

    /**
     * Starts with empty cases and dimensions. The topic, eventId, uuid, value and clientId stay
     * null and the timestamp stays 0 until they are set.
     */
    public EventBuilder(@NonNull String eventName, @NonNull Variant eventType) {
        this.eventType = eventType;
        this.eventName = eventName;
        cases = new ArrayList<>();
        dimensions = new HashMap<>();
    }

    public EventBuilder addCases(@NonNull List<ItemKey> cases) {
        this.cases.addAll(cases);
        return this;
    }

    public EventBuilder addCase(@NonNull ItemKey item) {
        cases.add(item);
        return this;
    }

    public EventData build() {
        // A timestamp of 0 is treated as unset and replaced by the current time;
        // BaseEventProcessor normally sets one, corrected by the stored time offset.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return new EventData(eventId, uuid, newUser, eventName, value, eventType, timestamp, clientId, cases, dimensions, source, topic);
    }

    /**
     * Replaces the rule value of every case whose case id equals caseId, keeping topic id and
     * topic type. Returns true only if at least one case matched.
     */
    public boolean updateCaseValue(@NonNull String caseId, @NonNull String newValue) {
        if (cases.size() > 0) {
            boolean hasChanged = false;
            // A new list is built and swapped in only when a case matched, so a list obtained
            // earlier from getCases keeps its old contents. Example: cases a/r1 and b/r2, with
            // caseId r1 and newValue r9, become a/r9 and b/r2.
            ArrayList<ItemKey> updatedCases = new ArrayList<>();
            for (ItemKey item : cases) {
                if (TextUtils.equals(caseId, item.getCaseId())) {
                    updatedCases.add(new ItemKey(item.getTopicId(), newValue, item.getTopicType()));
                    hasChanged = true;
                } else {
                    updatedCases.add(item);
                }
            }
            if (hasChanged) {
                cases = updatedCases;
                return true;
            }
        }

        return false;
    }

    @NonNull
    public List<ItemKey> getCases() {
        return cases;
    }

    public EventBuilder putDimension(int key, String value) {
        dimensions.put(key, value);
        return this;
    }

    /**
     * Drops cases whose case id is empty or present in eventFilter. Returns true only if something
     * was dropped.
     */
    public boolean removeFilteredCases(@NonNull AppSettings eventFilter) {
        if (cases.size() > 0) {
            boolean hasChanged = false;

            ArrayList<ItemKey> filteredCases = new ArrayList<>();
            for (ItemKey item : cases) {
                String token = item.getCaseId();
                // Example: case ids c1, empty and c2, with c2 in eventFilter, leave only c1 and
                // return true.
                if (!TextUtils.isEmpty(token) && !eventFilter.containsKey(token)) {
                    filteredCases.add(item);
                } else {
                    hasChanged = true;
                }
            }

            if (hasChanged) {
                cases = filteredCases;
                return true;
            }
        }

        return false;
    }

    public EventBuilder setTopic(@Nullable String topic) {
        this.topic = topic;
        return this;
    }

    public EventBuilder setEventId(@Nullable Integer eventId) {
        this.eventId = eventId;
        return this;
    }

    public EventBuilder setValue(@Nullable Double value) {
        this.value = value;
        return this;
    }

    public EventBuilder setNewUser(boolean newUser) {
        this.newUser = newUser;
        return this;
    }

    public EventBuilder setSource(int source) {
        this.source = source;
        return this;
    }

    public EventBuilder setClientId(@Nullable String clientId) {
        this.clientId = clientId;
        return this;
    }

    public EventBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
