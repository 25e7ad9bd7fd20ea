/*
 * Exposes an ItemLoader through the ControllerCallback methods. create builds the loader from the
 * ItemRepository and returns false when none is available. Every other method delegates to that
 * loader, so create must have returned true before any of them is called.
 */
package app.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.TimedEvent;

import repository.ItemRepository;

import controller.ControllerCallback;

import q4.RequestConfig;

import controller.TopicUpdateInfoStore;

import java.util.List;

public final class ItemController extends TopicUpdateInfoStore implements ControllerCallback {
    private ItemLoader loader;

    @Override
    public boolean create() {
        ItemRepository db = getRepository(ItemRepository.class);
        if (db == null) {
            return false;
        }

        loader = new ItemLoader(db);
        return true;
    }

    @Override
    public void clear() {
        loader.reset();
    }

    @Override
    public void invalidate(List<String> ids) {
        loader.refresh(ids);
    }

    @NonNull
    @Override
    public List<TimedEvent> getAll() {
        return loader.getAllItems();
    }

    @Nullable
    @Override
    public TimedEvent find(@NonNull String id) {
        return loader.findItem(id);
    }

    @Override
    public void store(@Nullable List<TimedEvent> items) {
        loader.storeItems(items);
    }

    /**
     * Only the config's removed topic ids are used: they are evicted from the cache and deleted
     * from the repository.
     */
    @Override
    public void accept(@NonNull RequestConfig config) {
        loader.applyUpdate(config);
    }
}
