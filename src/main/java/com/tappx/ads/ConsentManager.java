/*
 * Decides whether to show a privacy consent screen, records user and developer answers in storage,
 * and reports status changes through the syncer. requestConsent first expires answers older than a
 * year, then queues a task on the scheduler that goes through dispatchConsent. A stored rejection
 * ends the task, a stored acceptance opens the consent activity with the saved value, and anything
 * else runs the consent flow. The scheduler hears that a task started before dispatch, and that it
 * finished on rejection, dismissal or a lost context.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.tappx.sdk.android.PrivacyConsentActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ConsentManager {

    private final ConsentStorage storage;
    private final ConsentFlow flow;
    private final ConsentScheduler scheduler;
    private final ConsentSyncer syncer;

    /**
     * True while a sync is in flight. onDismissed starts no new sync until the syncer callback
     * clears it.
     */
    private boolean requestPending;

    /**
     * 365 days in seconds, 31,536,000; leap days are not counted.
     */
    private static final long SECONDS_PER_YEAR = TimeUnit.DAYS.toSeconds(365L);

    public interface ConsentCallback {
        void onAccepted(String consentValue, String consentUrl);
        void onDismissed();
        void onRejected();
    }

    ConsentManager(ConsentStorage storage, ConsentFlow flow, ConsentScheduler scheduler, ConsentSyncer syncer) {
        this.storage = storage;
        this.flow = flow;
        this.scheduler = scheduler;
        this.syncer = syncer;
    }

    /**
     * Callback based consent dispatch
     */
    private void dispatchConsent(ConsentCallback consentCallback) {

        // A true needsConsent forces the flow even when an answer is stored. A null answer matches
        // neither branch below and also falls through to the flow.
        boolean needsConsent = storage.isConsentRequired();
        Boolean hasConsent = storage.getConsentAnswer();

        // If the user explicitly did not give permission
        if (Boolean.FALSE.equals(hasConsent) && !needsConsent) {
            consentCallback.onRejected();
            return;
        }

        // If user let us process ads
        if (Boolean.TRUE.equals(hasConsent) && !needsConsent) {
            handleStoredConsent(consentCallback);
            return;
        }

        // Otherwise ask for consent
        requestConsentFlow(consentCallback);
    }

    /**
     * Clears stored consent whose date lies more than a year away in either direction. For
     * example, a date 400 days old gives 34,560,000 s, which is over the limit. A stored date of
     * zero or less is treated as absent and skipped.
     */
    private void expireStaleConsent() {
        long lastDateSec = storage.getConsentDateSeconds();
        if (lastDateSec <= 0) {
            // No consent date stored
            return;
        }

        long diffSec = Math.abs(nowSeconds() - lastDateSec);
        if (diffSec > SECONDS_PER_YEAR) {
            storage.clearExpiredConsent();
        }
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public void onUserDenied() {
        updateConsent(ConsentStatus.DENIED_USER);
    }

    public void onUserGranted() {
        updateConsent(ConsentStatus.GRANTED_USER);
    }

    public void onDeveloperDenied() {
        // Stored consent is reset before the developer status is recorded.
        storage.resetConsent();
        updateConsent(ConsentStatus.DENIED_DEVELOPER);
    }

    public void onDeveloperGranted() {
        storage.resetConsent();
        updateConsent(ConsentStatus.GRANTED_DEVELOPER);
    }

    private void handleStoredConsent(final ConsentCallback callback) {
        ConsentStatus status = storage.getConsentStatus();
        String value = storage.getConsentValue();

        // Only a denied status, by the user or the developer, is reported as a rejection here.
        boolean userDenied = (status == ConsentStatus.DENIED_USER || status == ConsentStatus.DENIED_DEVELOPER);
        if (userDenied) {
            callback.onRejected();
            return;
        }

        if (value == null) {
            // No stored value, so retry the consent flow
            requestConsentFlow(callback);
            return;
        }

        // If user let us process and data is all fine, return it
        callback.onAccepted(value, null);
    }

    /**
     * Recording the same status again does nothing, so no duplicate sync is sent. A real change
     * stores the status and clears the required flag, so dispatchConsent stops forcing the flow.
     * It also marks a sync pending and stamps the current time.
     */
    private void updateConsent(ConsentStatus status) {
        if (storage.getConsentStatus() == status) {
            // Nothing changed
            return;
        }

        storage.setConsentStatus(status);
        storage.setConsentRequired(false);
        storage.setSyncPending(true);
        storage.setConsentDateSeconds(nowSeconds());

        // Called here only to start the sync for the change just recorded.
        onDismissed();
    }

    public void setConsentToken(String consentValue) {
        storage.setConsentToken(consentValue);
    }

    public ConsentState getConsentState() {
        Boolean userOwnDecision = storage.getConsentAnswer();
        ConsentStatus status = storage.getConsentStatus();
        String tcString = storage.getTcString();
        String cmpSdkId = storage.getCmpSdkId();
        long lastDateSec = storage.getConsentDateSeconds();
        return new ConsentState(userOwnDecision, status, tcString, cmpSdkId, lastDateSec);
    }

    /**
     * Returns the stored value when it is longer than five characters, otherwise null.
     */
    public String onRejected() {
        String value = storage.getRejectedValue();
        // For example, "abcde" (five characters) yields null, while a six-character value is
        // returned.
        if (value == null || value.length() <= 5) {
            return null;
        }

        return value;
    }

    public void setConsentAllowed(boolean allowed) {
        storage.setConsentAllowed(allowed);
    }

    /**
     * Schedules the consent dialog and, once it has been handled, the optional follow-up.
     */
    public void requestConsent(Context context, @Nullable final Runnable followUp) {
        // Held weakly so the queued task does not keep a finished Activity alive. The accept
        // callback checks whether the reference has been cleared.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        // Stale answers are cleared before the task is queued, so dispatchConsent sees the expired
        // state.
        expireStaleConsent();

        scheduler.enqueue(new Runnable() {
            @Override
            public void run() {
                showConsentDialog(contextRef);
                if (followUp != null) {
                    // The follow-up is queued from inside the dialog task, so it is enqueued only
                    // once that task has begun running.
                    scheduler.enqueue(followUp);
                }
            }
        });
    }

    private void showConsentDialog(final WeakReference<Context> contextRef) {
        scheduler.onTaskStarted();
        ConsentCallback consentCallback = new ConsentCallback() {
            @Override
            public void onAccepted(String consentValue, String consentUrl) {
                Context context = contextRef.get();
                // The context may be gone by the time the answer arrives. The task is then ended
                // without opening anything.
                if (context == null) {
                    scheduler.onTaskFinished();
                    return;
                }

                openConsentActivity(context, consentValue, consentUrl);
            }

            @Override
            public void onDismissed() {
                scheduler.onTaskFinished();
            }

            @Override
            public void onRejected() {
                scheduler.onTaskFinished();
            }
        };

        dispatchConsent(consentCallback);
    }

    private void openConsentActivity(Context context, String consentValue, String consentUrl) {
        Intent privacyIntent = ConsentIntentFactory.createIntent(context, consentValue, consentUrl);

        // Android throws when a non-Activity context starts an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Failures such as ActivityNotFoundException are logged with the activity's class names
        // instead of propagating.
        try {
            startActivityWithSafeDk(context, privacyIntent);
        } catch (Exception e) {
            String activityClassName = PrivacyConsentActivity.class.getName();
            String activityClassSimpleName = PrivacyConsentActivity.class.getSimpleName();
            Logger2.logFormat(StringDecoder.decode("dfKcWOaG8KPoMfm5zts08Qlu05+R8BIzO3YcOMbimy7M7b66oYD1J20myZSpOoOWRYcUsjDmTjtwSPWh2TgTXA"),
                    activityClassName,
                    activityClassSimpleName);
        }
    }

    /**
     * Saves each answer before the caller hears it: acceptance stores TRUE with the value, and
     * rejection stores FALSE with no value. Dismissal stores nothing, so the answer stays unset
     * and the next dispatch runs the flow again.
     */
    private void requestConsentFlow(final ConsentCallback callback) {
        flow.requestConsent(new ConsentFlow.Callback() {
            @Override
            public void onAccepted(String consentValue, String consentUrl) {
                storage.saveConsentAnswer(Boolean.TRUE, consentValue);
                callback.onAccepted(consentValue, consentUrl);
            }

            @Override
            public void onRejected() {
                storage.saveConsentAnswer(Boolean.FALSE, null);
                callback.onRejected();
            }

            @Override
            public void onDismissed() {
                callback.onDismissed();
            }
        });
    }

    /**
     * Opens the consent activity with the stored value, or runs the consent flow first when
     * no answer has been stored yet.
     */
    public void checkConsent(final Context context) {
        // A stored FALSE answer does nothing here. A TRUE answer without a value runs the flow
        // again, as does a missing answer.
        Boolean hasConsent = storage.getConsentAnswer();
        boolean userConsent = Boolean.TRUE.equals(hasConsent);
        final String consentValue = storage.getConsentValue();
        if (userConsent && consentValue != null) {
            openConsentActivity(context, consentValue, null);
        } else if (!Boolean.FALSE.equals(hasConsent)) {
            requestConsentFlow(new ConsentCallback() {
                @Override
                public void onAccepted(String value, String url) {
                    openConsentActivity(context, value, url);
                }

                @Override
                public void onRejected() {
                    // Nothing to do
                }

                @Override
                public void onDismissed() {
                    // Nothing to do
                }
            });
        }
    }

    public void setConsentValue(String value) {
        storage.setConsentValue(value);
    }

    /**
     * A sync is sent only when none is in flight, a change is pending and an answer exists. For
     * example, a status stamped 90 s ago sends diffSec 90, and a future date is clamped to 0.
     * requestPending always clears when the syncer calls back. The pending flag clears only when
     * npaSynced is true, so an unsynced change is retried on the next call.
     */
    public void onDismissed() {
        // Avoid sending two sync requests in parallel
        bail : {
            if (requestPending) {
                break bail;
            }
            if (!storage.isSyncPending()) {
                break bail;
            }

            ConsentStatus status = storage.getConsentStatus();
            if (status == ConsentStatus.MISSING_ANSWER) {
                break bail;
            }

            requestPending = true;

            long privacyConsentDate = storage.getConsentDateSeconds();
            long diffSec = Math.max(nowSeconds() - privacyConsentDate, 0);
            syncer.sync(status, diffSec, new ConsentSyncer.Callback() {
                @Override
                public void onSyncFinished(boolean npaSynced) {
                    if (npaSynced) {
                        storage.setSyncPending(false);
                    }
                    requestPending = false;
                }
            });
        }
    }

    /**
     * A null intent is ignored. Otherwise the intent goes to BrandSafetyUtils.detectAdClick before
     * the activity starts.
     */
    public static void startActivityWithSafeDk(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        BrandSafetyUtils.detectAdClick(intent, "com.tappx");
        context.startActivity(intent);
    }

}
