/*
 * Connects the event cache to startup and config delivery: create builds the cache over the
 * repository dependency, accept refreshes it from each received request config, and findEvent
 * reads through it.
 */
package app.appevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import controller.ControllerCallback;
import app.model.ListEvent;
import repository.AppEventMetaRepository;
import q4.RequestConfig;

public final class AppEventsModule extends AppEventProvider
        implements ControllerCallback {
    /**
     * Set only by a successful create(). findEvent and accept depend on it, so create() must
     * run first.
     */
    private AppEventCache cache;

    @Override
    public void accept(@NonNull RequestConfig configuration) {
        cache.update(configuration);
    }

    @Override
    public boolean create() {
        final AppEventMetaRepository dataSource = getRepository(AppEventMetaRepository.class);
        // Without the repository, create reports failure and leaves the cache unset.
        if (dataSource == null) return false;
        this.cache = new AppEventCache(dataSource);
        return true;
    }

    @Nullable
    @Override
    public ListEvent findEvent(@NonNull String name) {
        return cache.getEvent(name);
    }
}
