/*
 * Routes named events to one of two EventDispatcher instances. The six config and session action
 * names go to sessionEvents, which is fed only by a single BroadcastReceiver registered on the
 * first subscription to any of them. Every other name goes to generalEvents, which only dispatch()
 * feeds. Subscribers of the broadcast names are therefore called from onReceive, with extras
 * copied from the Intent.
 */
package app.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.EventExtras;

import com.pelvinia.app.framework.FrameworkApplication;

public class AppEvents {

    /**
     * Holds subscriptions for names outside the six broadcast actions; dispatch() is its only
     * source.
     */
    private static final EventDispatcher generalEvents = new EventDispatcher();

    private static final EventDispatcher sessionEvents = new EventDispatcher();

    /**
     * Registers a single receiver that forwards the framework's config and session broadcasts
     * to {@link #sessionEvents}.
     */
    private static synchronized void ensureReceiver() {
        // Both this method and subscribe are synchronized on the class, so the receiver is created
        // and registered at most once.
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("bf.commons.config.CONFIG_CHANGED");
        filter.addAction("bf.commons.config.CONFIG_LOAD_FINISHED");
        filter.addAction("bf.app.session.SESSION_START");
        filter.addAction("bf.app.session.SESSION_END");
        filter.addAction("bf.diverse.session.SESSION_START");
        filter.addAction("bf.diverse.session.SESSION_END");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the app session actions and CONFIG_LOAD_FINISHED get extras; CONFIG_CHANGED
                // and the diverse session actions reach subscribers with null extras. A missing
                // session id becomes 0, and a missing success flag becomes false.
                EventExtras data = null;

                if ("bf.app.session.SESSION_START".equals(intent.getAction())
                        || "bf.app.session.SESSION_END".equals(intent.getAction())) {
                    data = new EventExtras();
                    data.putInt("bf.app.session.SESSION_ID", intent.getIntExtra("bf.app.session.SESSION_ID", 0));
                } else if ("bf.commons.config.CONFIG_LOAD_FINISHED".equals(intent.getAction())) {
                    data = new EventExtras();
                    data.putBoolean("BF.IS_SUCCESS", intent.getBooleanExtra("BF.IS_SUCCESS", false));
                }
                sessionEvents.dispatchEvent(intent.getAction(), data);
            }
        };
        // The receiver is registered with a broadcast permission built from the package name, so
        // only senders holding that permission reach it.
        String perm = PermissionNames.permissionFor(FrameworkApplication.getAppContext());
        FrameworkApplication.getAppContext().registerReceiver(receiver, filter, perm, null);
    }

    public static synchronized void subscribe(String eventName, EventCallback callback) {
        if ("bf.commons.config.CONFIG_CHANGED".equals(eventName)
                || "bf.commons.config.CONFIG_LOAD_FINISHED".equals(eventName)

                || "bf.app.session.SESSION_START".equals(eventName)
                || "bf.app.session.SESSION_END".equals(eventName)

                || "bf.diverse.session.SESSION_START".equals(eventName)
                || "bf.diverse.session.SESSION_END".equals(eventName)) {
            ensureReceiver();
            sessionEvents.subscribe(eventName, callback);
            return;
        }
        generalEvents.subscribe(eventName, callback);
    }

    /**
     * Reaches only generalEvents with null extras, so passing one of the six broadcast names here
     * calls nobody, because subscribe files those names under sessionEvents.
     */
    public static void dispatch(String event) {
        generalEvents.dispatch(event);
    }

    private static BroadcastReceiver receiver;
}
