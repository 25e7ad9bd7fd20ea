package com.briverex.alliance.cp.base

/**
 * Base class for ALL KafkaMsgsModules.
 */
abstract class KafkaMsgsModule : BaseModule(), LocalConfig.LocalConfigLoadListener {
    
    /**
     * Abstract method to fetch Kafka message data
     * @param hostAccountId The account ID to fetch messages for
     */
    abstract suspend fun fetchResponse(hostAccountId: String): RequestManager.Response?
    
    /**
     * Abstract method to subscribe to Kafka message responses
     * @param hostAccountId The account ID to subscribe to
     * @param completion Callback invoked when response is received
     */
    abstract fun subscribe(hostAccountId: String, completion: (RequestManager.Response?) -> Unit)
    
    /**
     * Subscribes to LocalConfig, if available
     */
    override fun preInitialize() {
        // Call super first so the base preInitialize setup runs before this module registers.
        super.preInitialize()
        // The listener is registered only if a LocalConfig module is present. Without one,
        // onLoadFinished never fires.
        router.getModule(LocalConfig::class.java)?.addLocalConfigLoadFinishedListener(this)
    }
}
