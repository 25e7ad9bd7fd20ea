/*
 * The abstract event-queue module, obtained as a ProvidingModule, that can clear, add one, add
 * many and read all events. addEvents accepts null, while getEvents promises a non-null list.
 */
package app.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.startup.ProvidingModule;

import java.util.List;

public abstract class SyncTask extends ProvidingModule {

    public abstract void clear();

    public abstract void addEvent(@NonNull EventData event);

    @NonNull
    public abstract List<EventData> getEvents();

    public abstract void addEvents(@Nullable List<EventData> events);

}
