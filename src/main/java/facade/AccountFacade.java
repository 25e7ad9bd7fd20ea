package facade;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.init.AppMode;
import app.init.AccountDelegate;
import app.startup.Tag;

import com.briverex.alliance.facade.impl.AbstractFacade;

import app.platform.AppExecutors;

import component.Component;
import component.ComponentManager;
import component.LoginResult;

/**
 * Loads profile and session modes for one fixed userId from the ComponentManager.
 */
public final class AccountFacade extends AbstractFacade implements AccountDelegate {

    @NonNull
    private final ComponentManager store;
    @NonNull
    private final String userId;

    public AccountFacade(@NonNull ComponentManager store, @NonNull String userId) {
        this.store = store;
        this.userId = userId;
    }

    @Override
    public void login(@Nullable ResultCallback callback) {
        // An empty userId skips the store and reports false with DEFAULT (no user id). With a null
        // callback, nothing is reported at all.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, AppMode.DEFAULT);
                    }
                });
            }
            return;
        }

        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs inside the runnable handed to AppExecutors.runOnMainThread. A null
                // result, a successful login, yields a null mode.
                AppMode mode = toAppMode(store.login(Tag.of(userId)));
                if (callback != null) callback.onResult(mode == null, mode);
            }
        });
    }

    @Override
    public void logout(@Nullable ResultCallback callback) {
        // Same empty-userId rule as login: no store access, and the callback gets false with
        // DEFAULT.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, AppMode.DEFAULT);
                    }
                });
            }
            return;
        }

        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppMode mode = toAppMode(store.logout(Tag.of(userId)));
                if (callback != null) callback.onResult(mode == null, mode);
            }
        });
    }

    @Override
    @Nullable
    protected Component getContainer() {
        // The lookup is keyed by userId even when it is empty.
        return store.getComponent(Tag.of(userId));
    }

    /* private methods */

    private AppMode toAppMode(@Nullable LoginResult item) {
        // A null store result maps to null rather than to any AppMode.
        if (item == null) return null;
        return AppMode.fromValue(item.getMode());
    }
}
