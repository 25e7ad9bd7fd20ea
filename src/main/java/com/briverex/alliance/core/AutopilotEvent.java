/*
 * Carries one metric across a Parcel as a type code, an optional topic id, a name and an optional
 * numeric value. Code in this package creates it through newBuilder, which fixes the topic id and
 * name and lets the value be set; build then always stamps type 1. CREATOR instead restores
 * whatever type was written. writeToParcel and CREATOR must keep the same field order: type, topic
 * id, name, value.
 */
package com.briverex.alliance.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A metric sent to the SDK. Type 1 is a metric of one topic (the only kind the app's topics
 * build); type 0 would be an app-wide one.
 */
public final class AutopilotEvent implements Parcelable {

    private static final int TYPE_TOPIC = 1;

    private final int type;
    @Nullable
    private final String topicId;
    @NonNull
    private final String name;
    @Nullable
    private final Double value;

    /**
     * Private, so instances come only from Builder.build or from CREATOR.
     */
    private AutopilotEvent(int type, @Nullable String topicId, @NonNull String name, @Nullable Double value) {
        this.type = type;
        this.topicId = topicId;
        this.name = name;
        this.value = value;
    }

    @NonNull
    static Builder newBuilder(@NonNull String topicId, @NonNull String name) {
        return new Builder(topicId, name);
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Null for a removed metric.
     */
    @Nullable
    public Double getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(topicId);
        dest.writeString(name);
        // writeValue is used rather than writeDouble so that a null value, a removed metric,
        // survives the trip; writeValue writes a type tag before the value.
        dest.writeValue(value);
    }

    public static final Creator<AutopilotEvent> CREATOR = new Creator<AutopilotEvent>() {
        @Override
        public AutopilotEvent createFromParcel(Parcel in) {
            // Reads back in the order writeToParcel wrote. Reordering either side shifts every
            // later field.
            int type = in.readInt();
            String topicId = in.readString();
            String name = in.readString();
            // readValue gives null back for a null written by writeValue, and a Double otherwise,
            // so the cast holds for both.
            Double value = (Double) in.readValue(Double.class.getClassLoader());
            return new AutopilotEvent(type, topicId, name, value);
        }

        @Override
        public AutopilotEvent[] newArray(int size) {
            return new AutopilotEvent[size];
        }
    };

    static final class Builder {
        @NonNull
        private final String topicId;
        @NonNull
        private final String name;
        @Nullable
        private Double value;

        private Builder(@NonNull String topicId, @NonNull String name) {
            this.topicId = topicId;
            this.name = name;
        }

        @NonNull
        Builder value(@Nullable Double value) {
            this.value = value;
            return this;
        }

        @NonNull
        AutopilotEvent build() {
            return new AutopilotEvent(TYPE_TOPIC, topicId, name, value);
        }
    }
}
