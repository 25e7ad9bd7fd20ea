/*
 * Exposes the custom audience store as a preferences provider; each edit call returns a fresh
 * editor that opens its own store editor.
 */
package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;

import app.init.PrefsProvider;
import storage.CustomAudienceStore;

public final class PreferencesFacade implements PrefsProvider {

    @NonNull
    private final CustomAudienceStore store;

    PreferencesFacade(@NonNull CustomAudienceStore store) {
        this.store = store;
    }

    @Override
    public PrefsEditor edit() {
        return new SettingsEditor(store);
    }
}
