package com.briverex.alliance.cp.base

/**
 * Base class for ALL storage modules
 */
abstract class StorageModule: BaseModule() {
    /**
     * Each storage module exposes its key-value store through this property.
     */
    abstract val kv: KeyValueStore
}
