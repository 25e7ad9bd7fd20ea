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
 * Identity is the pair of case id and key. Case type, isDefault, status and variations play no
 * part in equals or hashCode.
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
    private Kind status;
    @NonNull
    private final Map<String, EventPayload<?>> variations;

    public ActionEvent(
            @NonNull String key,
            @NonNull String caseId,
            @Nullable Level caseType,
            @NonNull Map<String, EventPayload<?>> variations,
            boolean isDefault,
            Kind status
    ) {
        super(key);
        this.caseId = caseId;
        this.caseType = caseType;
        this.isDefault = isDefault;
        this.status = status;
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

    public Kind getStatus() {
        return status;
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
        // Reads status directly, so a null Kind given to the constructor makes this throw
        // NullPointerException.
        return status.isFinal();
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
