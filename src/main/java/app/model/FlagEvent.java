package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Keyed;

public final class FlagEvent extends Keyed<String> {

    @NonNull
    private final String text;
    private final boolean enabled;

    public FlagEvent(
            @NonNull String key,
            @Nullable String text,
            boolean enabled
    ) {
        super(key);
        // A null text becomes empty, so getText never returns null.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
        this.enabled = enabled;
    }

    /**
     * The ActionEvent id becomes the key, its name the text, and its default flag the enabled flag.
     */
    public FlagEvent(ActionEvent e) {
        this(e.getId(), e.getName(), e.isDefault());
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public String getId() {
        return getKey();
    }

    public boolean isEnabled() {
        return enabled;
    }

}
