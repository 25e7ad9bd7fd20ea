package com.puzzle.pool.android.ids;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briverex.alliance.id.ids.IDsProvider;

/**
 * The app's entry to the device ids that IDsProvider keeps: init asks the provider for them once,
 * off the main thread, and holds the answers. Each id is "" until then.
 */
public final class IDs {

    public static final IDs instance = new IDs();

    @NonNull
    private volatile String gaid = "";
    @NonNull
    private volatile String cuid = "";
    @NonNull
    private volatile String appInstallId = "";

    private IDs() {
    }

    public void init(@NonNull Context context) {
        IDsProvider.updateIds(context.getApplicationContext(), null,
                id -> gaid = id,
                id -> cuid = id.first,
                id -> appInstallId = id);
    }

    @NonNull
    public String getGaid() {
        return gaid;
    }

    @NonNull
    public String getCuid() {
        return cuid;
    }

    @NonNull
    public String getAppInstallId() {
        return appInstallId;
    }
}
