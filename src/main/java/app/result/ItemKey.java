package app.result;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.model2.Verdict;

/**
 * Holds a session id, a token and a Verdict. The Verdict takes no part in equals or hashCode.
 */
public class ItemKey {
    @Nullable
    private final String sessionId;
    @Nullable
    private final String token;
    @Nullable
    private final Verdict config;

    public ItemKey(@Nullable String sessionId, @Nullable String token, @Nullable Verdict config) {
        this.sessionId = sessionId;
        this.token = token;
        this.config = config;
    }

    private static int hashOf(@Nullable Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    @Nullable
    public String getToken() {
        return token;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public Verdict getConfig() {
        return config;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof ItemKey) {
            ItemKey other = (ItemKey) obj;
            return TextUtils.equals(getToken(), other.getToken())
                && TextUtils.equals(getSessionId(), other.getSessionId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums the token and session id hashes, with null counting as 0. Two keys with token and
        // session id swapped therefore hash equally.
        return hashOf(getToken()) + hashOf(getSessionId());
    }
}
