package com.briverex.alliance.cp.local.config

import androidx.annotation.Keep
import c4.LocalConfigResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.briverex.alliance.cp.base.BaseModule
import com.briverex.alliance.cp.base.LocalConfig
import e4.ConfigFileReader
import y4.ModuleInfo
import java.util.concurrent.CopyOnWriteArrayList

@Keep
@ModuleInfo(services = [BaseModule::class], priorities = 10000)
class LocalConfigImpl: LocalConfig() {

    /**
     * Copy-on-write lets listeners be added while a load is notifying them.
     */
    private val listeners = CopyOnWriteArrayList<LocalConfig.LocalConfigLoadListener>()

    override fun addLocalConfigLoadFinishedListener(listener: LocalConfig.LocalConfigLoadListener) {
        listeners.add(listener)
    }

    override fun localConfigWithJson(jsonString: String) {
        // A top level that is not a JSON object fails the cast. That error, and any thrown by a
        // listener, reaches the caller, as in the path variant.
        val config = Gson().fromJson(JsonParser.parseString(jsonString) as JsonObject, LocalConfigResult::class.java)
        listeners.forEach { it.onLoadFinished(config) }
    }

    override fun localConfigWithPath(filePath: String) {
        // As in the JSON variant, errors here reach the caller.
        ConfigFileReader.readConfigFileOnPath(router.context, filePath, ConfigFileReader.readOptions()).also {
            val config = Gson().fromJson(it, LocalConfigResult::class.java)
            listeners.forEach { it.onLoadFinished(config) }
        }
    }
}
