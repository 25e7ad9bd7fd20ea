/*
 * Top-level router that resolves dependencies and repositories only from its own modules, with no
 * parent fallback, and passes itself as the parent when initialised.
 */
package app.session3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.Dependency;
import app.startup.Repository;
import app.startup.Tag;
import logging.Logger2;

public class RootComponent extends BaseRouter {

    @Override
    @Nullable
    public <T extends Dependency> T getDependency(@NonNull Class<T> key) {
        T v = getModule(key);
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
            Logger2.warn("%s not exist!", key.getSimpleName());
        }
        return v;
    }

    public boolean init(@NonNull Context context, @NonNull Tag accountTag) {
        // The root acts as its own parent router here.
        return super.init(context, accountTag, this);
    }

    @Override
    protected boolean isMainProcess() {
        return true;
    }

    @Override
    protected boolean finishInit() {
        return true;
    }
}
