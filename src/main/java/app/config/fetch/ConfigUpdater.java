/*
 * Records a finished plan together with received parameters keyed by file name.
 */
package app.config.fetch;

import androidx.annotation.NonNull;

import app.model.ActionEvent;

import java.util.Map;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
interface ConfigUpdater {
    void update(@NonNull FetchPlan plan, @NonNull Map<String, ActionEvent> parameters);
}
