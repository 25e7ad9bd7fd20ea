/*
 * Wraps an internal module resource in the public ApResource type so it can be handed out and
 * parceled; writing and reading delegate the whole state to the wrapped resource's own Parcelable
 * implementation.
 */
package com.briverex.alliance.facade.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.briverex.alliance.facade.ApResource;

public final class ApResourceImpl implements ApResource, Parcelable {

    @NonNull
    private final com.briverex.alliance.module.base.ApResource resource;

    public ApResourceImpl(@NonNull com.briverex.alliance.module.base.ApResource resource) {
        this.resource = resource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.resource, flags);
    }

    protected ApResourceImpl(Parcel in) {
        // Reads with the wrapped type's class loader so the nested parcelable can be resolved;
        // this mirrors the single write in writeToParcel.
        this.resource = in.readParcelable(com.briverex.alliance.module.base.ApResource.class.getClassLoader());
    }

    public static final Creator<ApResourceImpl> CREATOR = new Creator<ApResourceImpl>() {
        @Override
        public ApResourceImpl createFromParcel(Parcel source) {
            return new ApResourceImpl(source);
        }

        @Override
        public ApResourceImpl[] newArray(int size) {
            return new ApResourceImpl[size];
        }
    };
}
