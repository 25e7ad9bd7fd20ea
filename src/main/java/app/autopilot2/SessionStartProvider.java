/*
 * Notifies AutopilotProvider that a session started. In debuggable builds only, it also shows a
 * short toast with the first two characters of the stored device id. The toast work is posted to
 * the main thread through AppExecutors rather than run on the calling thread.
 */
package app.autopilot2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.briverex.alliance.core.AutopilotProvider;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;
import app.config.json.ManifestReader;
import app.platform.AppExecutors;

public class SessionStartProvider extends LazySdkProvider<BaseCallHandler> {

    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    @Override public BaseCallHandler create(final Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                // Happens first and in every build, whether or not the toast is shown.
                AutopilotProvider.getInstance().notifySessionStart();

                if (ManifestReader.isDebuggable(context)) {
                    AppExecutors.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            // Reads the same PREFS_AUTO_PILOT file that SessionEndDelayProvider
                            // uses. An absent id gives the empty default, which skips the toast.
                            String deviceId = getPrefs(context).getString("KEY_DEVICE_ID", "");

                            if (!TextUtils.isEmpty(deviceId)) {
                                Toast toast = Toast.makeText(context,
                                        "device_id前两位为: " + deviceId.substring(0, 2) + "...",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }

                return null;
            }
        };
    }

}
