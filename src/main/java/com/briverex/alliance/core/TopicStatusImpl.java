package com.briverex.alliance.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import autopilot.Status;

/**
 * A topic's status as the provider answers it: whether its module is running and whether its
 * config is ready (fetched).
 */
public final class TopicStatusImpl implements Status, Parcelable {

    /**
     * What a topic reports when the provider gives no status.
     */
    static final TopicStatusImpl DEFAULT = new TopicStatusImpl(false, false);

    private final boolean running;
    private final boolean active;

    public TopicStatusImpl(boolean running, boolean active) {
        this.running = running;
        this.active = active;
    }

    @Override
    public boolean isFetched() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(running ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
    }

    public static final Creator<TopicStatusImpl> CREATOR = new Creator<TopicStatusImpl>() {
        @Override
        public TopicStatusImpl createFromParcel(Parcel in) {
            return new TopicStatusImpl(in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public TopicStatusImpl[] newArray(int size) {
            return new TopicStatusImpl[size];
        }
    };
}
