/*
 * Sets up, holds and tears down the per-process repositories and dependencies behind a Component.
 * init stores the context, account tag and parent, builds handlers first and modules second, then
 * lets the subclass finish through finishInit. Each object is created reflectively from class
 * mappings, and isMainProcess picks which kinds are kept and how they are set up: with the context
 * alone in the main process, and with the account tag as well elsewhere. destroy clears everything
 * under the same lock.
 */
package app.session3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.BaseDependency;
import app.startup.BaseRepository;
import app.startup.Dependency;
import app.startup.Module;
import app.startup.ProvidingDependency;
import app.startup.ProvidingModule;
import app.startup.Repository;
import app.startup.Tag;
import app.startup.TaggedRepository;

import logging.Logger2;
import app.platform.AppExecutors;

import registry.TypeMapRegistry;

import component.Component;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRouter implements Component {

    private Context context;
    private Tag accountTag;
    private boolean initialized = false;
    private Component parentRouter;

    private final Map<String, Dependency> modules = new HashMap<>();

    /**
     * Repositories keyed by the mapping key's class name, so getHandler finds them by the
     * requested type; a type rejected by the process check has no entry.
     */
    private final Map<String, Repository<?, ?>> handlers = new HashMap<>();

    BaseRouter() {}

    /**
     * Creates each handler implementation with its no-arg constructor. The main process keeps only
     * BaseRepository instances after init(context), other processes keep only TaggedRepository
     * instances after attachWithTag, and any other instance is dropped. The first setup that
     * returns false aborts the pass with RouterException.
     */
    private void initHandlers() throws InstantiationException, IllegalAccessException, RouterException {
        Map<Class<? extends Repository>, Class<? extends Repository>> map = ServiceMappings.getHandlerMappings();
        for (Map.Entry<Class<? extends Repository>, Class<? extends Repository>> entry : map.entrySet()) {
            Class<? extends Repository> classImpl = entry.getValue();
            if (!Repository.class.isAssignableFrom(classImpl)) continue;
            Repository<?, ?> repository = classImpl.newInstance();
            if (isMainProcess() && repository instanceof BaseRepository) {
                if (!repository.init(context)) {
                    Logger2.error("%s init failed!", classImpl.getSimpleName());
                    throw new RouterException();
                } else {
                    handlers.put(entry.getKey().getName(), repository);
                }
            } else if (!isMainProcess() && repository instanceof TaggedRepository) {
                if (!((TaggedRepository<?, ?>) repository).attachWithTag(context, accountTag)) {
                    Logger2.error("%s init failed!", classImpl.getSimpleName());
                    throw new RouterException();
                } else {
                    handlers.put(entry.getKey().getName(), repository);
                }
            }
        }
    }

    /**
     * Main process: attachProvider for a ProvidingDependency, resolve otherwise; other processes:
     * setupWith for a ProvidingModule, attachTag on a Module otherwise. On success, release is
     * queued to the main thread rather than run inline, and a false result throws RouterException.
     */
    private void initModule(@NonNull final Dependency dependency) throws RouterException {
        // State 3 means there is nothing left to set up for this module
        if (dependency.getState() == 3) return;
        boolean result;
        if (this.isMainProcess()) {
            if (dependency instanceof ProvidingDependency) {
                result = ((ProvidingDependency) dependency).attachProvider(this.context, this);
            } else {
                result = dependency.resolve(context);
            }
        } else {
            if (dependency instanceof ProvidingModule) {
                result = ((ProvidingModule) dependency).setupWith(this.context, this.accountTag, this);
            } else {
                result = ((Module) dependency).attachTag(context, accountTag);
            }
        }
        if (!result) {
            Logger2.error("%s init failed!", dependency.getClass().getSimpleName());
            throw new RouterException();
        }
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                dependency.release();
            }
        });
    }

    /**
     * ServiceRegistry entries are put second, so they replace provider mappings that share a key;
     * the result is then filtered by key type, instantiated and set up.
     */
    private void loadModules() throws InstantiationException, IllegalAccessException, RouterException {
        Map<Class<? extends Dependency>, Class<? extends Dependency>> allMappings = new HashMap<>();
        allMappings.putAll(ServiceMappings.getProviderMappings());
        allMappings.putAll(ServiceRegistry.getModules());
        // Keep only the mappings whose key type fits the current process
        Map<Class<? extends Dependency>, Class<? extends Dependency>> processMappings = new HashMap<>();
        for (Map.Entry<Class<? extends Dependency>, Class<? extends Dependency>> entry : allMappings.entrySet()) {
            if (this.isMainProcess()) {
                if (BaseDependency.class.isAssignableFrom(entry.getKey()) == false) continue;
            } else {
                if (Module.class.isAssignableFrom(entry.getKey()) == false) continue;
            }
            processMappings.put(entry.getKey(), entry.getValue());
        }
        // These registry maps are added after filtering, so their entries skip the key-type check
        // and override any kept entry with the same key.
        processMappings.putAll(isMainProcess() ? TypeMapRegistry.getComponentMap() : TypeMapRegistry.getAdapterMap());
        for (Map.Entry<Class<? extends Dependency>, Class<? extends Dependency>> entry : processMappings.entrySet()) {
            Class<? extends Dependency> key = entry.getKey();
            Class<? extends Dependency> value = entry.getValue();
            Dependency module = value.newInstance();
            this.modules.put(key.getName(), module);
        }
        // Setup starts only after every module exists and follows HashMap order; the first failure
        // throws and stops the loop.
        for (Dependency module : this.modules.values()) {
            this.initModule(module);
        }
    }

    /**
     * Returns null when nothing is registered for the type, for example before init or after
     * destroy.
     */
    @Nullable
    protected <T extends Repository<?, ?>> T getHandler(@NonNull Class<T> clazz) {
        return (T) this.handlers.get(clazz.getName());
    }

    @Override
    public void destroy() {
        synchronized (this) {
            // A router that never finished init has nothing to tear down.
            if (!initialized) return;
            for (Repository<?, ?> repository : handlers.values()) {
                if (repository instanceof TaggedRepository) {
                    ((TaggedRepository<?, ?>) repository).prepare();
                }
            }
            handlers.clear();
            for (Dependency module : modules.values()) {
                if (module instanceof Module) {
                    ((Module) module).shutdown();
                }
            }
            modules.clear();
            initialized = false;
        }
    }

    @NonNull
    protected Component getParentRouter() {
        return parentRouter;
    }

    /**
     * Calls initModule on every lookup, so a module not yet at state 3 is set up again here, and a
     * failed setup surfaces as RouterException from this call.
     */
    @Nullable
    protected <T extends Dependency> T getModule(@NonNull Class<T> clazz) {
        String name = clazz.getName();
        Dependency module = modules.get(name);
        if (module == null) return null;
        initModule(module);
        return (T) module;
    }

    @Override
    public boolean init(@NonNull Context context, @NonNull Tag accountTag, @NonNull Component router) {
        // Unlocked fast path; the check is repeated under the lock so two concurrent callers
        // cannot both initialize.
        if (initialized) return false;
        synchronized (this) {
            if (initialized) return false;
            this.context = context;
            this.accountTag = accountTag;
            this.parentRouter = router;
            try {
                initHandlers();
                loadModules();
            } catch (InstantiationException | IllegalAccessException | RouterException e) {
                Logger2.error("BaseRouter init failed", e);
                return false;
            }
            // If finishInit returns false, the router stays uninitialized and a later init call
            // runs the whole sequence again.
            initialized = finishInit();
            return initialized;
        }
    }

    protected abstract boolean finishInit();

    protected abstract boolean isMainProcess();
}
