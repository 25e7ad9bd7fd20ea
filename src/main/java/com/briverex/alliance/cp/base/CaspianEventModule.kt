package com.briverex.alliance.cp.base

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Base class for ALL Caspian event modules.
 */
abstract class CaspianEventModule : BaseModule(), LocalConfig.LocalConfigLoadListener {
    
    /**
     * JSON object holding the values put into this module
     */
    private val json = JsonObject()
    
    /**
     * Put a value in the JSON object, or remove the key if the value is null
     */
    fun putValue(key: String, value: Any?): CaspianEventModule {
        // A null value clears the key instead of storing a JSON null.
        if (value == null) {
            json.remove(key)
        } else {
            // Only flat lists of strings, numbers and booleans are accepted. A nested list or map
            // throws.
            val jsonElement = when (value) {
                is String -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                is JsonElement -> value
                is List<*> -> {
                    val jsonArray = JsonArray()
                    value.forEach { item ->
                        when (item) {
                            is String -> jsonArray.add(JsonPrimitive(item))
                            is Number -> jsonArray.add(JsonPrimitive(item))
                            is Boolean -> jsonArray.add(JsonPrimitive(item))
                            // Null items are skipped, so ["a", null, 2] becomes ["a",2].
                            null -> { }
                            else -> throw IllegalArgumentException(
                                "Unsupported type in list for JSON conversion: " +
                                "value = $item valueClass = ${item::class.java.simpleName}"
                            )
                        }
                    }
                    jsonArray
                }
                else -> throw IllegalArgumentException(
                    "Unsupported type for JSON conversion for key = $key value = $value valueClass = ${value::class.java.simpleName}"
                )
            }
            // Gson's add replaces any value already stored under this key.
            json.add(key, jsonElement)
        }
        // Returns this module so several putValue calls can be chained.
        return this
    }
    
    /**
     * Get the JSON object
     */
    protected fun getJson(): JsonObject = json
    
    /**
     * Abstract method to handle events
     */
    abstract suspend fun handleEvent(event: CaspianEvent)
    
    /**
     * Abstract method called to start the Event Module
     */
    abstract suspend fun start()
    
    /**
     * Subscribes to LocalConfig, if available
     */
    override fun preInitialize() {
        super.preInitialize()
        // Registration happens only if a LocalConfig module is present. Without one,
        // onLoadFinished is never called.
        router.getModule(LocalConfig::class.java)?.addLocalConfigLoadFinishedListener(this)
    }
}
