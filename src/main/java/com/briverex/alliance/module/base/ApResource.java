/*
 * Parcelable holder of a resource variation: a value string, an optional checksum and a Source of
 * LOCAL or REMOTE. writeToParcel writes the value, the checksum, then the source as its enum name.
 * CREATOR reads them back in that order and turns the name into a Source with valueOf.
 */
package com.briverex.alliance.module.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A resource variation handed to the app: its path or URL, its checksum and its source.
 */
public final class ApResource implements Parcelable {

    public enum Source {
        LOCAL,
        REMOTE
    }

    @NonNull
    private final String value;
    @Nullable
    private final String checksum;
    @NonNull
    private final Source source;

    public ApResource(@NonNull String value, @Nullable String checksum, @NonNull Source source) {
        this.value = value;
        this.checksum = checksum;
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(checksum);
        // Written by name, so the Parcel carries "LOCAL" or "REMOTE". Renaming a constant makes
        // valueOf throw IllegalArgumentException on a parcel written with the old name.
        dest.writeString(source.name());
    }

    public static final Creator<ApResource> CREATOR = new Creator<ApResource>() {
        @Override
        public ApResource createFromParcel(Parcel in) {
            return new ApResource(in.readString(), in.readString(), Source.valueOf(in.readString()));
        }

        @Override
        public ApResource[] newArray(int size) {
            return new ApResource[size];
        }
    };
}
