package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;

public final class FlagEvent extends Keyed<String> {

    @NonNull
    private final String caseId;
    private final boolean isDefault;

    public FlagEvent(
            @NonNull String key,
            @Nullable String caseId,
            boolean isDefault
    ) {
        super(key);
        // A null case id becomes empty, so getCaseId never returns null.
        if (caseId == null) {
            this.caseId = "";
        } else {
            this.caseId = caseId;
        }
        this.isDefault = isDefault;
    }

    /**
     * The ActionEvent id becomes the key, its name the case id, and its default flag carries over.
     */
    public FlagEvent(ActionEvent e) {
        this(e.getId(), e.getCaseId(), e.isDefault());
    }

    @NonNull
    public String getCaseId() {
        return caseId;
    }

    @NonNull
    public String getId() {
        return getKey();
    }

    public boolean isDefault() {
        return isDefault;
    }

}
