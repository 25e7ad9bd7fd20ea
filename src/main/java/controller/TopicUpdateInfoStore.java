package controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model.TimedEvent;
import app.startup.ProvidingModule;

/**
 * The update info of each topic of an account: its case id and last fetch time.
 */
public abstract class TopicUpdateInfoStore extends ProvidingModule {
    public abstract void clear();

    public abstract void invalidate(List<String> ids);

    @NonNull
    public abstract List<TimedEvent> getAll();

    @Nullable
    public abstract TimedEvent find(@NonNull String id);

    public abstract void store(@Nullable List<TimedEvent> items);

    @Override
    public void shutdown() {
    }
}
