package facade;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.init.AppMode;
import app.init.SessionListener;
import app.startup.LookupKey;

import com.briverex.alliance.facade.impl.AbstractFacade;

import logging.MainThread2;

import service.ModeResult;
import service.Repository;
import service.ServiceContainer;

/**
 * Loads profile and session modes for one fixed userId from the Repository.
 */
public final class AccountFacade extends AbstractFacade implements SessionListener {

    @NonNull
    private final Repository store;
    @NonNull
    private final String userId;

    public AccountFacade(@NonNull Repository store, @NonNull String userId) {
        this.store = store;
        this.userId = userId;
    }

    @Override
    public void loadProfile(@Nullable ResultCallback callback) {
        // An empty userId skips the store and reports false with MISSING_USER_ID. With a null
        // callback, nothing is reported at all.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                MainThread2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, AppMode.MISSING_USER_ID);
                    }
                });
            }
            return;
        }

        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The lookup runs inside the runnable handed to MainThread2.runOnMain. A null
                // profile yields a null account.
                AppMode account = toAccount(store.findProfile(LookupKey.of(userId)));
                if (callback != null) callback.onResult(account == null, account);
            }
        });
    }

    @Override
    public void loadSession(@Nullable ResultCallback callback) {
        // Same empty-userId rule as loadProfile: no store access, and the callback gets false with
        // MISSING_USER_ID.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                MainThread2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, AppMode.MISSING_USER_ID);
                    }
                });
            }
            return;
        }

        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMode account = toAccount(store.findSession(LookupKey.of(userId)));
                if (callback != null) callback.onResult(account == null, account);
            }
        });
    }

    @Override
    @Nullable
    protected ServiceContainer getContainer() {
        // The lookup is keyed by userId even when it is empty.
        return store.findContainer(LookupKey.of(userId));
    }

    /* private methods */

    private AppMode toAccount(@Nullable ModeResult item) {
        // A null store result maps to null rather than to any AppMode.
        if (item == null) return null;
        AppMode account = AppMode.fromValue(item.getMode());
        return account;
    }
}
