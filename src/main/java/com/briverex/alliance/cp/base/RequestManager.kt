package com.briverex.alliance.cp.base

/**
 * Base class for ALL RequestManager modules
 *
 * RequestManager is used to make HTTP requests
 */
abstract class RequestManager : BaseModule(), LocalConfig.LocalConfigLoadListener {

    /**
     * HTTP response data model
     */
    class Response(
        val code: Int,
        val resBody: String
    )
    
    /**
     * Abstract method to post data to a URL
     */
    abstract suspend fun post(
        path: String,
        body: String,
        requestConfig: RequestConfig
    ): Response?
    
    /**
     * Subscribes to LocalConfig, if available
     */
    override fun preInitialize() {
        /**
         * Call super first, then subscribe to config loads.
         */
        super.preInitialize()
        /**
         * This is skipped silently when no LocalConfig module is registered.
         */
        router.getModule(LocalConfig::class.java)?.addLocalConfigLoadFinishedListener(this)
    }
}
