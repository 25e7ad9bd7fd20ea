package com.puzzle.pool.android.ids;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briverex.alliance.id.ids.IDsProvider;

/**
 * The app's entry to the device ids: init asks IDsProvider for them once, off the main thread, so
 * that the provider has them ready.
 */
public final class IDs {

    public static final IDs instance = new IDs();

    private IDs() {
    }

    public void init(@NonNull Context context) {
        IDsProvider.updateIds(context.getApplicationContext(), null, id -> { }, id -> { }, id -> { });
    }
}
