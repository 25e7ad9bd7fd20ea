/*
 * Posts message bodies to the kafkaMsgs path from the loaded config through the RequestManager
 * module, with AES request settings. onLoadFinished must store a config before fetchResponse can
 * post, and subscribe wraps fetchResponse for callers that want a callback.
 */
package com.briverex.alliance.cp.kafka.msgs

import c4.LocalConfigResult
import com.briverex.alliance.cp.base.BaseModule
import com.briverex.alliance.cp.base.KafkaMsgsModule
import com.briverex.alliance.cp.base.RequestConfig
import com.briverex.alliance.cp.base.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import y4.ModuleInfo

@ModuleInfo(services = [BaseModule::class], priorities = 10)
class KafkaMsgsModuleImpl: KafkaMsgsModule() {

    /**
     * Stays null until a config with a kafkaMsgs section arrives.
     */
    private var config: LocalConfigResult? = null

    override suspend fun fetchResponse(body: String): RequestManager.Response? {
        val config = this.config ?: return RequestManager.Response(500, "The Config of Caspian Kafka Msgs Module is null!")
        // A missing RequestManager module gives status 400 with an empty message.
        val requestManager = router.findModule(RequestManager::class.java) ?: return RequestManager.Response(400, "")
        // A kafkaMsgs section without a path posts to an empty path.
        return requestManager.post(config.modules().kafkaMsgs()?.path() ?: "", body, RequestConfig.AES)
    }

    override fun subscribe(body: String, callback: (RequestManager.Response?) -> Unit) {
        // The callback runs on the main dispatcher once fetchResponse returns.
        CoroutineScope(Dispatchers.Main).launch {
            val response = fetchResponse(body)
            callback(response)
        }
    }

    override fun onLoadFinished(config: LocalConfigResult) {
        // A config without a kafkaMsgs section leaves any earlier stored config in place.
        if (config.modules().kafkaMsgs() == null) return
        this.config = config
    }
}
