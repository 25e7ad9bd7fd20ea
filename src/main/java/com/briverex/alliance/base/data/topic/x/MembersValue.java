/*
 * Carries a struct variation value across a Parcel. writeToParcel writes a count, then each member
 * as its name, a marker int and its value. CREATOR reads the same sequence back into a new
 * HashMap.
 */
package com.briverex.alliance.base.data.topic.x;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A struct variation value: its members by name. Member values are String, Double, Boolean or
 * ResourceValue.
 */
public final class MembersValue implements Parcelable {
    @NonNull
    private final Map<String, Member<?>> members;

    public MembersValue(@NonNull Map<String, Member<?>> members) {
        this.members = members;
    }

    @NonNull
    public Map<String, Member<?>> getMembers() {
        return members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first, so read knows how many entries follow.
        dest.writeInt(members.size());
        for (Member<?> member : members.values()) {
            dest.writeString(member.getName());
            Object value = member.getValue();
            if (value instanceof ResourceValue) {
                ResourceValue resource = (ResourceValue) value;
                // Marker 1: writeValue does not handle a ResourceValue, so its three fields go as
                // strings, with the type written by its enum name.
                dest.writeInt(1);
                dest.writeString(resource.getValue());
                dest.writeString(resource.getChecksum());
                dest.writeString(resource.getType().name());
            } else {
                dest.writeInt(0);
                // Marker 0: String, Double and Boolean go through writeValue, which tags each with
                // its type.
                dest.writeValue(value);
            }
        }
    }

    private static MembersValue read(Parcel in) {
        Map<String, Member<?>> members = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            Object value;
            if (in.readInt() == 1) {
                // Java evaluates arguments left to right, so the strings are read as value,
                // checksum, type, the same order they were written in.
                value = new ResourceValue(in.readString(), in.readString(),
                        ResourceType.valueOf(in.readString()));
            } else {
                value = in.readValue(MembersValue.class.getClassLoader());
            }
            // Members are keyed by their parcelled name; if a name repeats, the last one read is
            // kept.
            members.put(name, new Member<>(name, value));
        }
        return new MembersValue(members);
    }

    public static final Creator<MembersValue> CREATOR = new Creator<MembersValue>() {
        @Override
        public MembersValue createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public MembersValue[] newArray(int size) {
            return new MembersValue[size];
        }
    };
}
