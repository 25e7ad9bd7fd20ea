/*
 * Declares per-account access to each topic's current case: a lookup by one id, a lookup by a list
 * of ids, and storing a case.
 */
package topics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model.FlagEvent;
import app.startup.ProvidingModule;

/**
 * The current case of each topic of an account.
 */
public abstract class TopicModule extends ProvidingModule {
    @Nullable
    public abstract FlagEvent get(@Nullable String topicId);

    @NonNull
    public abstract List<FlagEvent> getAll(@Nullable List<String> topicIds);

    public abstract void store(@Nullable FlagEvent currentCase);
}
