/*
 * Saves the storage path in SharedConfig under key_path_storage and returns the builder for
 * chaining.
 */
package com.briverex.alliance.cp.storage

import androidx.annotation.Keep
import com.briverex.alliance.cp.base.SharedConfig
import com.briverex.alliance.cp.core.StorageBuilder

@Keep
fun StorageBuilder.setStoragePath(path: String): StorageBuilder {
    SharedConfig.instance().put("key_path_storage", path)
    return this
}
