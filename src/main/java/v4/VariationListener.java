package v4;

import androidx.annotation.NonNull;

/**
 * Told when the case of its topic changes through a config update.
 */
public abstract class VariationListener {
    @NonNull
    private final String topicId;

    protected VariationListener(@NonNull String topicId) {
        this.topicId = topicId;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    public abstract void onChanged();
}
