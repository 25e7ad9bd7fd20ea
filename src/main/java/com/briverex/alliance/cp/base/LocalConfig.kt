package com.briverex.alliance.cp.base

import c4.LocalConfigResult

/**
 * Base class for ALL LocalConfig modules
 *
 * LocalConfig can be initialized in 2 ways:
 * - local JSON string OR local file path
 * - Depending on the implementation, will publish a `LocalConfigResult` to subscribers
 */
abstract class LocalConfig : BaseModule() {

    interface LocalConfigLoadListener {
        fun onLoadFinished(localConfigResult: LocalConfigResult)
    }

    abstract fun localConfigWithJson(jsonString: String)

    abstract fun localConfigWithPath(filePath: String)

    /**
     * The Caspian, Kafka and request modules register themselves here from preInitialize.
     */
    abstract fun addLocalConfigLoadFinishedListener(listener: LocalConfigLoadListener)
}
