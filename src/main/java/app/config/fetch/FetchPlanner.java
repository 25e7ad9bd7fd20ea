/*
 * Builds a fetch plan for a given request reason.
 */
package app.config.fetch;

import androidx.annotation.NonNull;

import app.model.EventType;

@SuppressWarnings("WeakerAccess")
interface FetchPlanner {
    FetchPlan plan(@NonNull EventType eventType);
}
