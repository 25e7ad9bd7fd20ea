/*
 * An abstract service with two operations that take an action or event, a list of inputs and a
 * ValueSource. Each operation reports back through a callback instead of returning a value.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ValueSource;
import app.model.ActionType;
import app.model.EventData;
import app.model.EventType;
import app.model.Tally;
import app.remote.model.Link;
import app.remote.model.Notice;
import app.startup.BaseDependency;

import java.util.List;

public abstract class FetchService extends BaseDependency {
    public abstract void fetchData(@NonNull EventType event, @NonNull List<Link> links, @NonNull ValueSource input, @NonNull DataCallback<Notice> resultCallback);

    public abstract void fetchItems(@NonNull ActionType action, @NonNull List<EventData> data, @NonNull ValueSource input, @NonNull ResultCallback callback);

    /**
     * This callback receives a Tally, which may be null.
     */
    public interface ResultCallback {
        void onResult(@Nullable Tally info);
    }

    /**
     * This callback receives a possibly null Tally together with a typed result; fetchData uses it
     * with Notice as that result.
     */
    public interface DataCallback<Result> {
        void onData(@Nullable Tally info, Result result);
    }
}
