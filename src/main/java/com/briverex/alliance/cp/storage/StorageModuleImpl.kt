/*
 * Supplies a key-value store whose location comes from the storage path saved in SharedConfig.
 */
package com.briverex.alliance.cp.storage

import androidx.annotation.Keep
import com.briverex.alliance.cp.base.BaseModule
import com.briverex.alliance.cp.base.KeyValueStore
import com.briverex.alliance.cp.base.SharedConfig
import com.briverex.alliance.cp.base.StorageModule
import g4.StorageFactory
import y4.ModuleInfo

@Keep
@ModuleInfo(services = [BaseModule::class], priorities = 100)
class StorageModuleImpl: StorageModule() {

    /**
     * The path is read on the first access of kv, so setStoragePath must run before that. A
     * missing path becomes an empty string.
     */
    override val kv: KeyValueStore by lazy {
        StorageFactory.create(router.context, SharedConfig.instance().get("key_path_storage") as String? ?: "")
    }
}
