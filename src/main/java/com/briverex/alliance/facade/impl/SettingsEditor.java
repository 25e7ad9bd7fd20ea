/*
 * Batches typed preference writes and applies them to the store's user-property editor on the main
 * thread. The put methods record values in per-type maps and return the editor for chaining; apply
 * posts one runnable that copies every pending entry into the store editor and then applies it.
 */
package com.briverex.alliance.facade.impl;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.init.PrefsProvider;
import app.platform.AppExecutors;
import userproperty.UserProperties;
import storage.CustomAudienceStore;

public final class SettingsEditor implements PrefsProvider.PrefsEditor {

    private final UserProperties editor;

    private final PendingSettings pending;

    SettingsEditor(@NonNull CustomAudienceStore preferences) {
        // The store editor is opened once at construction and reused for every apply on this
        // instance.
        this.editor = preferences.openEditor();
        this.pending = new PendingSettings();
    }

    @NonNull
    @Override
    public PrefsProvider.PrefsEditor putString(@NonNull String key, @NonNull String value) {
        // A repeated key within one type keeps only the last value because the map replaces it;
        // the same key under different types is kept in each map.
        pending.stringValues.put(key, value);
        return this;
    }

    @Override
    public void apply() {
        flush();
    }

    @NonNull
    @Override
    public PrefsProvider.PrefsEditor putBoolean(@NonNull String key, boolean value) {
        pending.booleanValues.put(key, value);
        return this;
    }

    @NonNull
    @Override
    public PrefsProvider.PrefsEditor putDouble(@NonNull String key, double value) {
        pending.doubleValues.put(key, value);
        return this;
    }

    @NonNull
    @Override
    public PrefsProvider.PrefsEditor putInt(@NonNull String key, int value) {
        pending.intValues.put(key, value);
        return this;
    }

    private void flush() {
        // The maps are read when the runnable runs, not copied now, so puts made after apply but
        // before the runnable runs are included.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                // Types are written in a fixed order: strings, booleans, doubles, then ints.
                // Pending entries are not cleared, so a second apply writes them again.
                for (Map.Entry<String, String> entry : pending.stringValues.entrySet()) {
                    editor.setUserProperty(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, Boolean> entry : pending.booleanValues.entrySet()) {
                    editor.setBooleanUserProperty(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, Double> entry : pending.doubleValues.entrySet()) {
                    editor.setDoubleUserProperty(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, Integer> entry : pending.intValues.entrySet()) {
                    // Int values are written through the level user-property setter.
                    editor.setLevelUserProperty(entry.getKey(), entry.getValue());
                }
                editor.apply();
            }
        });
    }

    static class PendingSettings {

        @NonNull
        Map<String, String> stringValues;

        @NonNull
        Map<String, Double> doubleValues;

        @NonNull
        Map<String, Boolean> booleanValues;

        @NonNull
        Map<String, Integer> intValues;

        PendingSettings() {
            stringValues = new HashMap<>();
            doubleValues = new HashMap<>();
            booleanValues = new HashMap<>();
            intValues = new HashMap<>();
        }
    }
}
