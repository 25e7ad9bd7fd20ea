/*
 * Immutable parcelable holder of a member set's owner id, name and optional values, as built by
 * the loader in this package from a cached variation. writeToParcel and the Parcel constructor
 * must keep the same field order so an instance survives a trip through a Parcel.
 */
package com.briverex.alliance.core.service.isolated.topicConfig.xProcessor;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.base.data.topic.x.MembersValue;
import com.briverex.alliance.core.def.ApMembers;

public final class MembersImpl implements ApMembers {

    @NonNull
    private final String ownerId;

    @NonNull
    private final String name;

    @Nullable
    private final MembersValue values;

    /**
     * Package-private: only code in this package, such as MembersLoader, can build one directly.
     */
    MembersImpl(@NonNull String ownerId, @NonNull String name, @Nullable MembersValue values) {
        this.ownerId = ownerId;
        this.name = name;
        this.values = values;
    }

    @Nullable
    @Override
    public MembersValue getValues() {
        return values;
    }

    @NonNull
    @Override
    public String getOwnerId() {
        return ownerId;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ownerId);
        dest.writeString(this.name);
        // values may be null; writeParcelable records a null marker so the reader gets null back.
        dest.writeParcelable(this.values, flags);
    }

    protected MembersImpl(Parcel in) {
        this.ownerId = in.readString();
        this.name = in.readString();
        // The MembersValue class loader is passed so the nested parcelable class can be resolved
        // when reading.
        this.values = in.readParcelable(MembersValue.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this static creator; the system uses it to rebuild
     * single instances and arrays.
     */
    public static final Creator<MembersImpl> CREATOR = new Creator<MembersImpl>() {
        @Override
        public MembersImpl createFromParcel(Parcel source) {
            return new MembersImpl(source);
        }

        @Override
        public MembersImpl[] newArray(int size) {
            return new MembersImpl[size];
        }
    };
}
