/*
 * Parcelable read-only view of a member set, giving a non-null owner id and name plus optional
 * values.
 */
package com.briverex.alliance.core.def;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.base.data.topic.x.MembersValue;

public interface ApMembers extends Parcelable {

    @Nullable
    MembersValue getValues();

    @NonNull
    String getOwnerId();

    @NonNull
    String getName();
}
