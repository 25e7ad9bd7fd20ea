package com.tappx.ads;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * An extension of {@link TrackingUrl} that adds a delay in milliseconds and the
 * {@link Comparable} interface so it can be sorted.
 */
public class TimedTrackingUrl extends TrackingUrl implements Comparable<TimedTrackingUrl> {
    private final int delayMillis;

    public TimedTrackingUrl(@NonNull Kind type, @NonNull String url, int delayMillis) {
        super(type, url);
        this.delayMillis = delayMillis;
    }

    public TimedTrackingUrl(@NonNull String url, int delayMillis) {
        this(TrackingUrl.Kind.TRACKING_URL, url, delayMillis);
    }

    @Override
    public int compareTo(@NonNull TimedTrackingUrl other) {
        // Ascending delay order. For example, 500 ms sorts before 2000 ms because 500 - 2000 =
        // -1500.
        return this.getDelayMillis() - other.getDelayMillis();
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    @Override
    public String toString() {
        // Locale.US keeps digits ASCII, for example "250ms: " followed by the url.
        return String.format(Locale.US, "%dms: %s", delayMillis, getUrl());
    }
}
