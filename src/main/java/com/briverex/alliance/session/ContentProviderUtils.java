package com.briverex.alliance.session;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentProviderUtils {

    /**
     * Number of attempts that pause after a null result. One more attempt follows the loop, so
     * there are at most 4 calls with about 9 ms of sleep in all.
     */
    private static final int FORCE_CALL_MAX_COUNT = 3;


    /**
     * Calls a method of a content provider, retrying while the provider returns no result.
     *
     * @param context      App Context
     * @param uri          Content Provider URI
     * @param method       Name of the method to run in the called provider
     * @param arg          Optional string argument passed to the provider method
     * @param extras       Optional Bundle of arguments passed to the provider method
     * @return Bundle Returns the provider's result, or an empty Bundle if there is none
     */
    @NonNull
    public static Bundle call(Context context, @NonNull Uri uri, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // With no context no call is made and an empty Bundle comes back.
        if (context == null) {
            return new Bundle();
        }
        Bundle result = null;
        try {
            for (int i = 0; i < FORCE_CALL_MAX_COUNT; i++) {
                result = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
                if (result != null) {
                    return result;
                } else {
                    try {
                        // Short pause before the next attempt. An interrupt is only printed, and
                        // the retries go on.
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Final attempt: its result is kept even when null.
            result = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            // Provider failures fall through to an empty result
        }
        // Also reached after one of the caught exceptions, so callers never get null.
        return result == null ? new Bundle() : result;
    }
}
