package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.WorkerThread;

import com.pelvinia.app.framework.FrameworkApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's id and description.
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    /**
     * The Android id; empty when the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device id, maker, model and OS version as a JSON string.
     */
    @WorkerThread
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", getDeviceId(FrameworkApplication.getAppContext()));
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException ignored) {
        }
        return info.toString();
    }
}
