package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

/**
 * Handles opening a URL.
 */
interface HandleOpenUrl {
    /**
     * Opens [url] (optionally via an app identified by [packageName]).
     *
     * @param action intent action used when starting an activity.
     * @param extras additional key/value pairs added to the launching intent.
     */
    suspend operator fun invoke(
        adObject: AdObject,
        url: String,
        packageName: String?,
        action: String? = Intent.ACTION_VIEW,
        extras: Map<String, Any>? = null,
        useActivityForResult: Boolean = false,
    ): Boolean?
}
