package autopilot;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.session3.StorageHelper;
import app.session3.UserPropertyBuilderFactory;
import com.briverex.alliance.core.AutopilotProvider;
import com.briverex.alliance.core.TopicRegistry;
import com.briverex.alliance.session.AutopilotSessionListener;
import com.briverex.alliance.session.ContentProviderUtils;
import com.briverex.alliance.session.SessionManager;

/**
 * The app's entry to the SDK, which runs behind AutopilotProvider. initialize starts the SDK's
 * config refresh and the app's session tracking; topics and user properties then reach the SDK
 * through provider calls.
 */
public final class Autopilot {

    private static final Autopilot INSTANCE = new Autopilot();

    /**
     * Null until initialize.
     */
    @Nullable
    private volatile Context context;
    @Nullable
    private volatile TopicRegistry registry;

    private Autopilot() {
    }

    @NonNull
    public static Autopilot getInstance() {
        return INSTANCE;
    }

    /**
     * A repeat for the same application does nothing.
     */
    public synchronized void initialize(@NonNull AutopilotConfig config) {
        final Context app = config.getContext().getApplicationContext();
        if (app == context) {
            return;
        }
        StorageHelper.initialize(app);
        registry = new TopicRegistry(app);

        // Sessions end after the delay the SDK keeps; without an answer the controller's default
        // stays.
        SessionManager sessions = SessionManager.getInstance();
        sessions.addSessionListener(new AutopilotSessionListener(app));
        sessions.init((Application) app);
        Bundle delay = ContentProviderUtils.call(app, AutopilotProvider.createContentUri(app),
                "CALL_GET_SESSION_END_DELAY", null, null);
        if (delay.containsKey("EXTRA_GET_SESSION_END_DELAY")) {
            sessions.setEndDelay((int) delay.getLong("EXTRA_GET_SESSION_END_DELAY"));
        }

        Bundle refresh = new Bundle();
        refresh.putStringArrayList("EXTRA_KEY_TOPIC_IDS", config.getAbConfigs());
        ContentProviderUtils.call(app, AutopilotProvider.createContentUri(app),
                "CALL_REFRESH_CONFIG", null, refresh);
        context = app;
    }

    /**
     * A new topic handle on each call; null before initialize.
     */
    @Nullable
    public AutopilotTopic getTopic(@NonNull String topicId) {
        TopicRegistry topics = registry;
        return topics == null ? null : topics.newTopic(topicId);
    }

    /**
     * Null before initialize.
     */
    @Nullable
    public Preferences getCustomAudience() {
        TopicRegistry topics = registry;
        return topics == null ? null : topics.newCustomAudience();
    }

    /**
     * Before initialize only markAsUpgradeUser takes effect: the other values need the app's
     * context to reach the provider.
     */
    @NonNull
    public SettingsStore getUserProperties() {
        return new UserPropertyBuilderFactory(context);
    }
}
