package com.briverex.alliance.facade;

import android.os.Parcelable;

/**
 * Marker type that callers pass to getConfig to request a resource value. It declares no methods
 * of its own.
 */
public interface ApResource extends Parcelable {
}
