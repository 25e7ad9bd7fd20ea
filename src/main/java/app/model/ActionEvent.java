package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.EventPayload;
import app.startup.Keyed;
import app.model2.Kind;
import app.model2.Level;

import java.util.Map;

import logging.ImmutableMaps;

/**
 * Identity is the pair of case id and key. Case type, isDefault, config and variations play no part in
 * equals or hashCode.
 */
public final class ActionEvent extends Keyed<String> {

    @NonNull
    private final String caseId;
    @Nullable
    private final Level caseType;
    private final boolean isDefault;
    /**
     * The only non-final field, and this class never reassigns it.
     */
    private Kind config;
    @NonNull
    private final Map<String, EventPayload<?>> variations;

    public ActionEvent(
            @NonNull String key,
            @NonNull String caseId,
            @Nullable Level caseType,
            @NonNull Map<String, EventPayload<?>> variations,
            boolean isDefault,
            Kind config
    ) {
        super(key);
        this.caseId = caseId;
        this.caseType = caseType;
        this.isDefault = isDefault;
        this.config = config;
        this.variations = ImmutableMaps.immutableMap(variations);
    }

    @NonNull
    public String getCaseId() {
        return caseId;
    }

    @Nullable
    public Level getCaseType() {
        return caseType;
    }

    public Kind getConfig() {
        return config;
    }

    @NonNull
    public String getId() {
        return getKey();
    }

    @NonNull
    public Map<String, EventPayload<?>> getVariations() {
        return variations;
    }

    public boolean isEnabled() {
        // Reads config directly, so a null Kind given to the constructor makes this throw
        // NullPointerException.
        return config.isFinal();
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }

        if (o instanceof ActionEvent) {
            return TextUtils.equals(getCaseId(), ((ActionEvent) o).getCaseId())
                    && TextUtils.equals(getId(), ((ActionEvent) o).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sum of both hashes. Equal events always hash equal, and swapping case id and key gives
        // the same hash.
        return getCaseId().hashCode() + getId().hashCode();
    }

}
