/*
 * Holds an event record made of a name, a status and its parameters. The parameter list is wrapped
 * in a ReadOnlyList at construction, and all three fields are final with no setters.
 */
package app.model3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class EventPayload<T>{
    @NonNull
    private final String name;

    @NonNull
    private final ReadOnlyList<T> params;
    @NonNull
    private final Status status;

    public EventPayload(@NonNull String name, @Nullable List<T> params, @NonNull Status status) {
        this.name = name;
        this.params = new ReadOnlyList<>(params);
        this.status = status;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Status getStatus() {
        return status;
    }
    @NonNull
    public ReadOnlyList<T> getParams() {
        return params;
    }
}
