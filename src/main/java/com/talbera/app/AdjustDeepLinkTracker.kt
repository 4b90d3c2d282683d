package com.talbera.app

import android.content.Context
import android.net.Uri
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent

/**
 * 识别品牌推广链接（http/https + 指定域名），调用 [Adjust.processDeeplink] 归因，
 * 并上报固定事件 [EVENT_DEEP_LINK_OPEN]。
 */
object AdjustDeepLinkTracker {

    private const val TAG = "AdjustDeepLink"

    private const val HOST = "link.promo.example"

    private const val EVENT_DEEP_LINK_OPEN = "deep_link_open"

    private const val EVENT_TOKEN_DEEP_LINK_OPEN = "ngh8oy"

    fun isAdjustBrandedLink(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase()?.removePrefix("www.") ?: return false
        val allowed = HOST.lowercase().removePrefix("www.")
        return allowed.isNotEmpty() && host == allowed
    }

    /**
     * @return true 表示为品牌链接且已处理（无论上报成功与否）
     */
    fun handle(context: Context, uri: Uri): Boolean {
        if (!isAdjustBrandedLink(uri)) return false
        // Exceptions from either Adjust call are logged rather than thrown, and handle still
        // returns true, so the caller treats the link as consumed.
        runCatching {
            Adjust.processDeeplink(AdjustDeeplink(uri), context.applicationContext)
            if (EVENT_TOKEN_DEEP_LINK_OPEN.isBlank()) {
                Log.w(TAG, "empty deep link event token, skipped track: $uri")
            } else {
                val event = AdjustEvent(EVENT_TOKEN_DEEP_LINK_OPEN)
                AdjustH5EventTracker.attachCustomerIdIfPresent(event)
                Adjust.trackEvent(event)
                Log.i(TAG, "tracked $EVENT_DEEP_LINK_OPEN ($EVENT_TOKEN_DEEP_LINK_OPEN) from $uri")
            }
        }.onFailure { e ->
            Log.e(TAG, "process/track deep link failed: $uri", e)
        }
        return true
    }
}
