/*
 * Hands out a fresh CustomAudienceEditor per edit call, each bound to this factory's context and
 * account id.
 */
package com.briverex.alliance.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autopilot.Preferences;

public final class CustomAudienceEditorFactory implements Preferences {

    private final @NonNull Context context;
    private final @Nullable String accountId;

    CustomAudienceEditorFactory(
            @NonNull Context context,
            @Nullable String accountId
    ) {
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    public Editor edit() {
        // A new editor per call means pending values from one edit never leak into another.
        return CustomAudienceEditor.create(context, accountId);
    }
}
