/*
 * Logging contract: one method takes a numeric level, a tag and a message; the other takes a tag
 * and an optional throwable.
 */
package app.startup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Logger2 {
    void log(int level, @NonNull String tag, @NonNull String message);

    void logError(@NonNull String tag, @Nullable Throwable throwable);
}
