package analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventData;
import app.startup.Tag;
import app.monitor.Telemetry;
import clock.ClockModule;
import cache.TrackedEvent;
import settings.SettingsManager;

/**
 * Base of the app and topic event processors.
 *
 */
abstract class BaseEventProcessor {

    @NonNull
    private final Tag appInfo;

    @NonNull
    private final SettingsManager userStore;

    @NonNull
    private final Telemetry sessionManager;

    @NonNull
    private final ClockModule timeStore;

    BaseEventProcessor(@NonNull Tag appInfo, @NonNull SettingsManager userStore, @NonNull Telemetry sessionManager, @NonNull ClockModule timeStore) {
        this.appInfo = appInfo;
        this.userStore = userStore;
        this.sessionManager = sessionManager;
        this.timeStore = timeStore;
    }

    /**
     * Fills the fields every event shares, then lets the subclass add cases. Returns null when
     * populateCases rejects the event.
     */
    @Nullable
    EventData buildEvent(@NonNull TrackedEvent event) {
        String eventName = event.getName();
        Boolean isNewUser = userStore.getNewUser();
        // A missing new-user flag counts as a new user.
        if (isNewUser == null) {
            isNewUser = Boolean.TRUE;
        }
        EventBuilder builder = new EventBuilder(eventName, event.getType());
        String clientId = sessionManager.getSessionId();
        Long timeOffset = timeStore.getTimeOffset();
        // The timestamp is corrected by the stored offset of local to server time, e.g. offset 500
        // and now 61000 give 60500. With no offset it falls back to 0 and the value is local time.
        if (timeOffset == null) {
            timeOffset = 0L;
        }

        builder.setClientId(clientId)
                .setValue(event.getValue())
                .setNewUser(isNewUser)
                .setTopic(appInfo.getValue())
                .setTimestamp(System.currentTimeMillis() - timeOffset);

        if (populateCases(event, builder)) {
            return builder.build();
        }

        return null;
    }

    protected abstract boolean populateCases(@NonNull TrackedEvent event, @NonNull EventBuilder dataBuilder);
}
