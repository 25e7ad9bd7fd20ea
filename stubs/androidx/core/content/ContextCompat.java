/*
 * Stand-in for androidx.core's ContextCompat (androidx.core:core ships only as an AAR): the one
 * receiver registration the code calls, passed on to the framework.
 */
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.Nullable;

public final class ContextCompat {

    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    private ContextCompat() {
    }

    /**
     * The flags reach the framework from API 26 on; older platforms take the receiver without
     * them.
     */
    @Nullable
    public static Intent registerReceiver(Context context, @Nullable BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
