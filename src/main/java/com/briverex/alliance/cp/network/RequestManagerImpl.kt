/*
 * Sends POST requests through a RequestApi that is built from an ApiClient, which in turn is made
 * from the loaded config. The module registers itself as its own config listener. onLoadFinished
 * must run before post, because api is lateinit and post would otherwise throw.
 */
package com.briverex.alliance.cp.network

import androidx.annotation.Keep
import c4.LocalConfigResult
import com.briverex.alliance.cp.base.BaseModule
import com.briverex.alliance.cp.base.LocalConfig
import com.briverex.alliance.cp.base.RequestConfig
import com.briverex.alliance.cp.base.RequestManager
import okhttp3.RequestBody.Companion.toRequestBody
import y4.ModuleInfo

@Keep
@ModuleInfo(services = [BaseModule::class], priorities = 100)
class RequestManagerImpl: RequestManager() {

    private lateinit var api: RequestApi
    private lateinit var config: LocalConfigResult
    private lateinit var client: ApiClient

    override fun getLocalConfigLoadFinishedListener(): LocalConfig.LocalConfigLoadListener = this
    override fun onLoadFinished(config: LocalConfigResult) {
        this.config = config
        // Each config load builds a new client and api, so later posts use the latest config.
        client = ApiClient(this.config, router)
        api = this.client.create(RequestApi::class.java)
    }

    override suspend fun post(path: String, body: String, requestConfig: RequestConfig): RequestManager.Response? {
        val headers: LinkedHashMap<String, String> = linkedMapOf<String, String>().apply {
            // Each request carries a single header, auth_type, taken from the request config.
            put("auth_type", requestConfig.authType())
        }
        return api.post(path, headers, body.toRequestBody(null)).let {
            val errorMessage = it.errorBody()?.string() ?: ""
            val resBody = it.body()?.string() ?: ""
            // Only status 200 returns the success body; any other code returns the error body, or
            // an empty string when there is none.
            RequestManager.Response(it.code(), if (it.code() == 200) resBody else errorMessage)
        }
    }
}
