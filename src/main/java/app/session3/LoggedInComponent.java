/*
 * Resolves dependencies and repositories for a per-account component, first from its own modules
 * and then from its parent router. During setup it also records start and version details in the
 * settings manager. ServiceManager creates it with the root component as parent, so anything this
 * component lacks is looked up there before a warning is logged.
 */
package app.session3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Dependency;
import app.startup.Repository;
import logging.Logger2;
import model.AppSettings;
import network.NetworkState;
import settings.SettingsManager;

public class LoggedInComponent extends BaseRouter {

    @Override
    protected final boolean isMainProcess() {
        return false;
    }

    @Override
    @Nullable
    public <T extends Dependency> T getDependency(@NonNull Class<T> key) {
        // A local module wins. The parent is asked only when this component has none for the key,
        // and null is returned after the warning if neither has it.
        T v = getModule(key);

        if (v == null) {
            v = getParentRouter().getDependency(key);
        }
        if (v == null) {
            Logger2.warn("%s not exist!", key.getSimpleName());
        }
        return v;
    }

    @Override
    @Nullable
    public <T extends Repository> T getRepository(@NonNull Class<T> key) {
        T v = getHandler(key);

        if (v == null) {
            v = getParentRouter().getRepository(key);
        }
        if (v == null) {
            Logger2.warn("%s not exist!", key.getSimpleName());
        }
        return v;
    }

    @Override
    protected boolean finishInit() {
        SettingsManager st = getDependency(SettingsManager.class);
        if (st == null) {
            return false;
        }

        NetworkState ns = getDependency(NetworkState.class);
        if (ns == null) {
            return false;
        }

        AppSettings as = getDependency(AppSettings.class);
        if (as == null) {
            return false;
        }

        SettingsManager.Editor config = st.edit();
        // Start time and the first version code and name are written only on the first sync. The
        // last SDK version, version code and name below are refreshed on every sync.
        if (st.getStartTime() == null) {
            config.setStartTime(System.currentTimeMillis())
                  .setFirstVersionCode(ns.getType())
                  .setFirstVersionName(ns.getName());
        }

        config.setLastSdkVersion(as.getName())
            .setLastVersionCode(ns.getType())
            .setLastVersionName(ns.getName())
            .apply();

        return true;
    }
}
