package app.session4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delayed session end that AppSessionTracker schedules with AlarmManager
 * ("bf.app.session.PENDING_SESSION_END") and ends the session if it is still running.
 */
public class SessionEndReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppSessionTracker.getInstance(context.getApplicationContext()).endSession();
    }
}
