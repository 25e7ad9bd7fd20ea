/*
 * Detects a Home key press by listening, on the application context, for the system close-dialogs
 * broadcast whose "reason" extra is "homekey", and exposes the result as a flag. Callers pair
 * startListening with stopListening around each foreground period and read the flag after
 * stopping.
 */
package app.session4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

	private Context context;

	private BroadcastReceiver homeKeyReceiver;
	private IntentFilter closeDialogsFilter;

	/**
	 * Set by the receiver and cleared only by startListening; it stays set after stopListening.
	 */
	private boolean homeKeyPressed;

	public HomeKeyWatcher(Context context) {
		this.context = context;
		closeDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public boolean getHomeKeyPressed() {
		return homeKeyPressed;
	}

	public void startListening() {
		homeKeyPressed = false;
		if (null == homeKeyReceiver) {
			homeKeyReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
						String reason = intent.getStringExtra("reason");
						if (null != reason && reason.equals("homekey")) {
							homeKeyPressed = true;
						}
					}
				}

			};
		}
		context.getApplicationContext().registerReceiver(homeKeyReceiver, closeDialogsFilter);
	}

	public void stopListening() {
		if (null != homeKeyReceiver) {
			try {
				context.getApplicationContext().unregisterReceiver(homeKeyReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Dropping the receiver makes the next startListening build and register a new one.
			homeKeyReceiver = null;
		}
	}
}
