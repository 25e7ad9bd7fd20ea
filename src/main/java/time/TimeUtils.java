package time;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.TimeZone;

import app.platform.DateUtils;

/**
 * Time rules of the SDK's timers: the first day after launch, the hourly upload, the device zone.
 */
public class TimeUtils {

    /** True during the first day counted from the first launch. */
    public static boolean isWithinPeriod(long now, long firstLaunchTime) {
        return now - firstLaunchTime < DateUtils.ONE_DAY_MILLIS;
    }

    /** True when no upload was recorded or at least an hour has passed since the last one. */
    public static boolean hasElapsed(@Nullable Long lastTime, long now) {
        return lastTime == null || now - lastTime >= DateUtils.ONE_HOUR_MILLIS;
    }

    /** The device's time zone id, e.g. "Europe/Berlin". */
    @NonNull
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
