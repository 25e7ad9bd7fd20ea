/*
 * Builds immutable events. A static factory fixes the name, variant and topic, the builder adds an
 * optional value, and build() copies the builder's params into an unmodifiable map owned by the
 * event.
 */
package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.result.Variant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One event logged by the app or a topic, as the analytics dispatcher takes it: app events are
 * VARIANT_A, topic events VARIANT_B.
 */
public final class TrackedEvent {

    @NonNull
    private final String name;
    @NonNull
    private final Variant type;
    @Nullable
    private final String topicId;
    @Nullable
    private final Double value;
    @NonNull
    private final Map<String, String> params;

    private TrackedEvent(@NonNull Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.topicId = builder.topicId;
        this.value = builder.value;
        // The map is copied before it is wrapped, so later builder changes stay out of the built
        // event and callers cannot change the map they get back.
        this.params = Collections.unmodifiableMap(new HashMap<>(builder.params));
    }

    /** An app event. */
    @NonNull
    public static Builder forEvent(@NonNull String name) {
        // App events carry no topic id.
        return new Builder(name, Variant.VARIANT_A, null);
    }

    /** An app event, as the dispatcher makes its own ones. */
    @NonNull
    public static Builder ofUser(@NonNull String name) {
        // Same result as forEvent: VARIANT_A with a null topic id.
        return forEvent(name);
    }

    /** An event of one topic. */
    @NonNull
    public static Builder forTopic(@NonNull String topicId, @NonNull String name) {
        // Topic events carry their topic id, and the dispatcher can tell them from app events by
        // VARIANT_B.
        return new Builder(name, Variant.VARIANT_B, topicId);
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getEventName() {
        // Returns the same field as getName.
        return name;
    }

    @NonNull
    public Variant getType() {
        return type;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }

    @Nullable
    public Double getValue() {
        return value;
    }

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }

    public static final class Builder {
        @NonNull
        private final String name;
        @NonNull
        private final Variant type;
        @Nullable
        private final String topicId;
        /**
         * Stays null unless value() or withValue() is called, so an event may carry no value.
         */
        @Nullable
        private Double value;
        @NonNull
        private final Map<String, String> params = new HashMap<>();

        private Builder(@NonNull String name, @NonNull Variant type, @Nullable String topicId) {
            this.name = name;
            this.type = type;
            this.topicId = topicId;
        }

        @NonNull
        public Builder value(@Nullable Double value) {
            this.value = value;
            return this;
        }

        /**
         * Same as value(); a later call of either replaces the earlier value.
         */
        @NonNull
        public Builder withValue(@Nullable Double value) {
            return value(value);
        }

        @NonNull
        public TrackedEvent build() {
            // Each call makes a new event, so one builder can produce several events that share
            // its name, type and topic.
            return new TrackedEvent(this);
        }
    }
}
