package app.result;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.model2.Verdict;

/**
 * Holds a topic id, a case id and the topic type. The type takes no part in equals or hashCode.
 */
public class ItemKey {
    @Nullable
    private final String topicId;
    @Nullable
    private final String caseId;
    @Nullable
    private final Verdict topicType;

    public ItemKey(@Nullable String topicId, @Nullable String caseId, @Nullable Verdict topicType) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.topicType = topicType;
    }

    private static int hashOf(@Nullable Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    @Nullable
    public String getCaseId() {
        return caseId;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }

    @Nullable
    public Verdict getTopicType() {
        return topicType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof ItemKey) {
            ItemKey other = (ItemKey) obj;
            return TextUtils.equals(getCaseId(), other.getCaseId())
                && TextUtils.equals(getTopicId(), other.getTopicId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums the case id and topic id hashes, with null counting as 0. Two keys with case id and
        // topic id swapped therefore hash equally.
        return hashOf(getCaseId()) + hashOf(getTopicId());
    }
}
