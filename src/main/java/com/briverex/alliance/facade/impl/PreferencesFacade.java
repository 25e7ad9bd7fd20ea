package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;

import app.init.PrefsProvider;
import storage.PreferenceStore;

public final class PreferencesFacade implements PrefsProvider {

    @NonNull
    private final PreferenceStore store;

    PreferencesFacade(@NonNull PreferenceStore store) {
        this.store = store;
    }

    /**
     * Each call returns a new editor with its own pending values.
     */
    @Override
    public PrefsEditor edit() {
        return new SettingsEditor(store);
    }
}
