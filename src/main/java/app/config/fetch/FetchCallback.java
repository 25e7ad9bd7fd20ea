/*
 * Receives each finished plan with its notice, which may be null when nothing was downloaded.
 */
package app.config.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.remote.model.Notice;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
interface FetchCallback {
    void onResult(@NonNull FetchPlan plan, @Nullable Notice received);
}
