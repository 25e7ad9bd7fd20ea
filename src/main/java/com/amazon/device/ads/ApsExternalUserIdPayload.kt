package com.amazon.device.ads

import androidx.annotation.VisibleForTesting
import com.amazon.aps.ads.common.ApsExternalUserId
import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.ApsMetrics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Translates a provider-supplied list of [ApsExternalUserId] entries into a payload
 * holding the `user.ext.eids` array, skipping entries whose source is blocked.
 *
 * The block-list / external-id sources are injected at construction.
 */
class ApsExternalUserIdPayload(
    private val externalIdsSource: ExternalIdsSource,
    private val blockListSource: BlockListSource,
) {
    /**
     * Builds a map with a `user` key holding the nested payload if there is something to send,
     * or an empty map otherwise.
     */
    fun build(): Map<String, Any> {
        // A null or empty list returns an empty map, so no `user` key is sent and no metric is
        // recorded.
        val externalIds = externalIdsSource.get()
        if (externalIds.isNullOrEmpty()) {
            return mapOf()
        }

        return try {
            val eidsJsonArray = JSONArray()
            externalIds.forEach { id ->
                if (id == null) {
                    // Null entries are dropped without failing the rest of the list.
                    return@forEach
                }
                if (isBlocked(id.source)) {
                    return@forEach
                }
                eidsJsonArray.put(id.toJson())
            }
            // If every entry was null or blocked, return an empty map rather than a `user` node
            // with an empty `eids` array. No metric is recorded in that case.
            if (eidsJsonArray.length() == 0) return mapOf()

            val nestedUserExt = JSONObject().put("eids", eidsJsonArray)
            val userNode = JSONObject().put("ext", nestedUserExt)
            // The metric value is the count actually forwarded. For example, 5 ids with 2 blocked
            // gives "3".
            ApsMetrics.customEvent(METRIC_FORWARDED_EVENT, eidsJsonArray.length().toString(), null)
            mapOf("user" to userNode)
        } catch (ex: JSONException) {
            // Any JSON failure discards the whole payload and returns an empty map instead of a
            // partial one.
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, ERROR_BUILD_PAYLOAD, ex)
            mapOf()
        }
    }

    @VisibleForTesting
    internal fun isBlocked(source: String?): Boolean {
        // An id with no source can never match the block list.
        if (source == null) return false

        // The block list is fetched and parsed again on every call, which means once per id. A
        // null list blocks nothing.
        val blocked = blockListSource.getRawBlockList() ?: return false
        try {
            val blockedList = JSONArray(blocked)
            for (i in 0 until blockedList.length()) {
                // The match is exact and case-sensitive. optString turns a numeric entry into
                // text, so [1] matches source "1".
                if (blockedList.optString(i) == source) return true
            }
        } catch (ex: JSONException) {
            // A malformed block list blocks nothing.
        }
        return false
    }

    /** Provides the (possibly empty) list of external user IDs to forward. */
    fun interface ExternalIdsSource {
        fun get(): List<ApsExternalUserId>?
    }

    /** Provides the raw block-list JSON array string (e.g. `["1","2"]`) or null. */
    fun interface BlockListSource {
        fun getRawBlockList(): String?
    }

    companion object {
        private const val ERROR_BUILD_PAYLOAD = "Failed to build external user IDs payload"
        private const val METRIC_FORWARDED_EVENT = "ForwardedUserExternalIdEvent"
    }
}
