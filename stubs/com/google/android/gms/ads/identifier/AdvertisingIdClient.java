/*
 * Stand-in for Google Play services' advertising id client (play-services-ads-identifier ships
 * only as an AAR). There are no Play services here, so it answers no id, as the real client does
 * on a device without them, unless a test sets one.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;

public class AdvertisingIdClient {

    @Nullable
    private static volatile String advertisingId;

    /**
     * For tests: the id every later lookup answers; null brings back "no Play services".
     */
    public static void setAdvertisingId(@Nullable String id) {
        advertisingId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = advertisingId;
        if (id == null) {
            throw new IOException("Google Play services is not available");
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
