/*
 * Follows the same steps as the login handler but calls the session delegate's logout. An empty
 * account id yields AppMode.DEFAULT's value. Otherwise the thread waits on the provider's monitor
 * for the callback and returns a mode's value only when the logout failed and a non-null mode was
 * given. The outcome goes under the same EXTRA_KEY_LOGIN_RESULT key that login uses.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.AppMode;
import app.init.AccountDelegate;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Answers logout calls by opening the account's session and blocking the calling thread until the
 * logout callback reports back.
 */
public class AccountLogoutProvider implements SdkProvider<BaseCallHandler> {

    /**
     * Shared by every handler this provider creates, so logout calls for different accounts wait
     * on the same object.
     */
    private final Object lock = new Object();

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Bundle reply = new Bundle();

                String accountId = data != null ? data.getString("EXTRA_KEY_ACCOUNT_ID") : null;

                if (StringUtils.isEmpty(accountId)) {
                    reply.putString("EXTRA_KEY_LOGIN_RESULT", AppMode.DEFAULT.getValue());

                    return reply;
                }

                final AtomicReference<String> resultRef = new AtomicReference<>();
                final AtomicBoolean done = new AtomicBoolean(false);
                AccountDelegate sessionDelegate = ApSdk.getInstance().openSession(accountId);

                if (sessionDelegate != null) {
                    // Holding the monitor while logout is called means the callback cannot notify
                    // before this thread is waiting; a callback on the same thread re-enters the
                    // lock without blocking.
                    synchronized (lock) {
                        sessionDelegate.logout(new AccountDelegate.ResultCallback() {
                            @Override public void onResult(boolean success, @Nullable AppMode mode) {
                                synchronized (lock) {
                                    if (!success) {
                                        if (mode != null) {
                                            resultRef.set(mode.getValue());
                                        }
                                    }

                                    done.set(true);
                                    // Wakes every thread waiting on the shared monitor, including
                                    // handlers for other accounts. Their loops see their own done
                                    // flag still false and go back to waiting.
                                    lock.notifyAll();
                                }
                            }
                        });

                        try {
                            // The callback may already have run, before this wait.
                            while (!done.get()) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            // Keeps the interrupt visible to the caller and ends the wait early,
                            // returning whatever result was stored before the interrupt.
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                // Stays null on success or on a failure without a mode, so only a failed logout
                // with a mode adds an entry to the reply.
                String result = resultRef.get();

                if (!TextUtils.isEmpty(result)) {
                    reply.putString("EXTRA_KEY_LOGIN_RESULT", result);
                }

                return reply;
            }
        };
    }

}
