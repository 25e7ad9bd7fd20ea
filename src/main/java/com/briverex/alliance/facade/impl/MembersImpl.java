/*
 * Public parcelable snapshot of a core member set: the constructor reads owner id, name and values
 * from the core ApMembers once, and parceling writes and reads them in that same order.
 */
package com.briverex.alliance.facade.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.base.data.topic.x.MembersValue;
import com.briverex.alliance.facade.ApMembers;

public class MembersImpl implements ApMembers, Parcelable {

    @NonNull
    private final String ownerId;

    @NonNull
    private final String name;

    @Nullable
    private final MembersValue values;

    /**
     * Each getter is read once here, so later results from the source object are not reflected in
     * this copy.
     */
    MembersImpl(@NonNull com.briverex.alliance.core.def.ApMembers members) {
        this.ownerId = members.getOwnerId();
        this.name = members.getName();
        this.values = members.getValues();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ownerId);
        dest.writeString(this.name);
        // Null values are written as a null parcelable and read back as null.
        dest.writeParcelable(this.values, flags);
    }

    protected MembersImpl(Parcel in) {
        this.ownerId = in.readString();
        this.name = in.readString();
        this.values = in.readParcelable(MembersValue.class.getClassLoader());
    }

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
