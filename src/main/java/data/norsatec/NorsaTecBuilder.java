/*
 * Collects the fields of an ActionEvent, either from scratch with TYPE_B defaults or copied from
 * an existing event, lets callers merge default variations and set the case id and type, then
 * build creates the event from whatever the fields hold at that moment. Each setter returns the
 * builder so calls can be chained, and build can be called again after further changes.
 */
package data.norsatec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;
import app.model2.Kind;
import app.model2.Level;
import app.model3.EventPayload;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
final public class NorsaTecBuilder {
    /**
     * Starts as Level.TYPE_B, but setType can set it to null.
     */
    private Level type;
    private @NonNull
    final String topicId;
    private @NonNull
    Map<String, EventPayload<?>> variations;
    private @NonNull
    String caseId;
    private final boolean required;
    /**
     * Has no setter, so it stays TYPE_B unless the ActionEvent constructor copies a status in.
     */
    private @NonNull
    Kind status = Kind.TYPE_B;

    public NorsaTecBuilder(
            @NonNull final String topicId,
            @NonNull final Map<String, EventPayload<?>> variations,
            final boolean required
    ) {
        this.topicId = topicId;
        this.variations = variations;
        this.required = required;
        this.type = Level.TYPE_B;
        this.caseId = "";
    }

    /**
     * Starts from an existing topic case, keeping its id, case id, type, variations, flag and
     * status.
     */
    public NorsaTecBuilder(@NonNull final ActionEvent topicCase) {
        // Delegates to the main constructor first, so its defaults are set and then overwritten by
        // the event's own values.
        this(topicCase.getId(), topicCase.getVariations(), topicCase.isDefault());
        this.caseId = topicCase.getCaseId();
        this.type = topicCase.getCaseType();
        this.status = topicCase.getStatus();
    }

    /**
     * Puts the default variations under the current ones: a variation missing from the case
     * is taken from the defaults.
     */
    public NorsaTecBuilder setDefaults(@NonNull final Map<String, EventPayload<?>> defaults) {
        // Copying the defaults first and putting the case's variations on top lets case entries
        // win on equal keys, e.g. defaults {a:1, b:2} with variations {b:3} give {a:1, b:3};
        // neither input map is changed.
        Map<String, EventPayload<?>> merged = new HashMap<>(defaults);
        merged.putAll(variations);
        this.variations = merged;
        return this;
    }

    public @NonNull
    ActionEvent build() {
        return new ActionEvent(topicId, caseId, type, variations, this.required, status);
    }


    public NorsaTecBuilder setCaseId(final @Nullable String caseId) {
        // A null case id is stored as an empty string, matching the constructor default, so build
        // never receives null here.
        if (caseId == null) this.caseId = "";
        else this.caseId = caseId;
        return this;
    }

    public NorsaTecBuilder setType(final @Nullable Level type) {
        this.type = type;
        return this;
    }
}
