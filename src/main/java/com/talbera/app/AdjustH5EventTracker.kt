/*
 * Turns adjusth5event URIs from the H5 page into an action name and a map of query parameters.
 * "updatecustomerid" only changes the customer id. "register" changes it and then tracks an event.
 * "deposit" tracks an event with revenue and a deduplication id. The customer id is shared state:
 * init restores it from SharedPreferences, persistCustomerId writes it to memory and to the prefs,
 * and attachCustomerIdIfPresent reads it for these events and for AdjustDeepLinkTracker. Until
 * init runs, ids are kept only in memory.
 */
package com.talbera.app

import android.content.Context
import android.net.Uri
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * 解析 H5 发出的 adjusth5event 链接并上报 Adjust 事件。
 *
 * 调用方式：
 * ```
 * adjusth5event://register?customerId=12345
 * adjusth5event://deposit?amount=100&currency=USD&orderId=xxx
 * adjusth5event://updateCustomerId?customerId=12345
 * ```
 */
object AdjustH5EventTracker {

    const val SCHEME = "adjusth5event"

    private const val TAG = "AdjustH5Event"

    private const val ACTION_REGISTER = "register"
    private const val ACTION_DEPOSIT = "deposit"
    /**
     * Lowercase because actionOf lowercases the action, so "updateCustomerId" in a link matches.
     */
    private const val ACTION_UPDATE_CUSTOMER_ID = "updatecustomerid"

    /** 注册成功 */
    private const val EVENT_TOKEN_REGISTER = "phylqa"

    /** 充值成功 */
    private const val EVENT_TOKEN_DEPOSIT = "2rolf7"

    private const val PARAM_CUSTOMER_ID = "customerId"
    private const val PARAM_AMOUNT = "amount"
    private const val PARAM_CURRENCY = "currency"
    private const val PARAM_ORDER_ID = "orderId"

    private const val PREFS_NAME = "h5_shell_prefs"
    private const val KEY_CUSTOMER_ID = "adjust_customer_id"

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var cachedCustomerId: String? = null

    /**
     * Holds the last id sent to setExternalDeviceIdInDelay. init seeds it with the restored id, so
     * that id is not sent again after a restart.
     */
    @Volatile
    private var lastExternalDeviceId: String? = null

    fun isAdjustH5Event(uri: Uri): Boolean =
        uri.scheme?.equals(SCHEME, ignoreCase = true) == true

    /** 保存 applicationContext 并恢复缓存的 customerId（仅首次调用生效） */
    fun init(context: Context) {
        // Only the first call takes effect, and the context from later calls is ignored.
        if (appContext != null) return
        appContext = context.applicationContext
        cachedCustomerId = loadCachedCustomerId()
        lastExternalDeviceId = cachedCustomerId
        if (!cachedCustomerId.isNullOrBlank()) {
            Log.i(TAG, "restored cached customerId")
        }
    }

    /**
     * @return true 表示为 adjusth5event 链接且已处理（无论成功与否）
     */
    fun handle(uri: Uri): Boolean {
        Log.w(TAG,"H5 Redirect Url: $uri")
        if (!isAdjustH5Event(uri)) return false

        val action = actionOf(uri)
        val params = queryParams(uri)
        // This action returns before any event token lookup, so it tracks nothing.
        if (action == ACTION_UPDATE_CUSTOMER_ID) {
            updateCustomerId(uri, params)
            return true
        }

        val token = eventTokenOf(action)
        // Unknown or missing actions still return true, so the link is consumed without being
        // tracked.
        if (token.isNullOrBlank()) {
            Log.w(TAG, "unknown adjust H5 event: $uri")
            return true
        }

        if (action == ACTION_REGISTER) {
            // For register, the id is updated before the event is built. A registration without
            // customerId clears the stored id.
            updateCustomerId(uri, params)
        }

        runCatching {
            val event = AdjustEvent(token)
            if (action == ACTION_DEPOSIT) {
                applyDepositParams(event, params)
            }
            // All non-blank query parameters are copied as callback parameters, including amount,
            // currency and orderId for deposits.
            for ((name, value) in params) {
                event.addCallbackParameter(name, value)
            }
            // A cached id is added only when the link has no customerId of its own, which avoids
            // sending the same key twice.
            attachCustomerIdIfMissing(event, params)
            Adjust.trackEvent(event)
            Log.i(TAG, "tracked $action ($token) from $uri")
        }.onFailure { e ->
            Log.e(TAG, "track $action failed: $uri", e)
        }
        return true
    }

    /** 若有缓存的 customerId，则作为回调参数附加到事件 */
    fun attachCustomerIdIfPresent(event: AdjustEvent) {
        val customerId = cachedCustomerId() ?: return
        event.addCallbackParameter(PARAM_CUSTOMER_ID, customerId)
    }

    fun cachedCustomerId(): String? = cachedCustomerId?.takeIf { it.isNotBlank() }

    private fun actionOf(uri: Uri): String? {
        return if (uri.isHierarchical) {
            uri.host?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
                ?: uri.path?.trim('/')?.substringBefore('/')?.lowercase()?.takeIf { it.isNotEmpty() }
        } else {
            // For an opaque URI, "adjusth5event:register?customerId=1" has the scheme-specific
            // part "register?customerId=1", which gives "register".
            uri.schemeSpecificPart
                ?.substringBefore('?')
                ?.trim('/')
                ?.substringBefore('/')
                ?.lowercase()
                ?.takeIf { it.isNotEmpty() }
        }
    }

    private fun eventTokenOf(action: String?): String? = when (action) {
        ACTION_REGISTER -> EVENT_TOKEN_REGISTER
        ACTION_DEPOSIT -> EVENT_TOKEN_DEPOSIT
        else -> null
    }

    private fun queryParams(uri: Uri): Map<String, String> {
        val params = linkedMapOf<String, String>()
        if (uri.isHierarchical) {
            for (name in uri.queryParameterNames) {
                // Blank values are dropped. For a repeated name, getQueryParameter returns only
                // the first value.
                val value = uri.getQueryParameter(name)?.takeIf { it.isNotBlank() } ?: continue
                params[name] = value
            }
        } else {
            val schemeSpecific = uri.schemeSpecificPart ?: return params
            val queryStart = schemeSpecific.indexOf('?')
            val query = if (queryStart != -1) schemeSpecific.substring(queryStart + 1) else ""
            if (query.isEmpty()) return params
            for (pair in query.split('&')) {
                val eq = pair.indexOf('=')
                // This skips pairs with no '=' and pairs with an empty name, such as "=5".
                if (eq <= 0) continue
                val name = Uri.decode(pair.substring(0, eq))
                val value = Uri.decode(pair.substring(eq + 1))
                if (name.isNotBlank() && value.isNotBlank()) {
                    params[name] = value
                }
            }
        }
        return params
    }

    private fun updateCustomerId(uri: Uri, params: Map<String, String>) {
        // A missing or blank customerId becomes "", which persistCustomerId treats as clearing the
        // id.
        val customerId = param(params, PARAM_CUSTOMER_ID).orEmpty()
        persistCustomerId(customerId)
        // The id is persisted before this check, so prefs stay current even when the Adjust call
        // is skipped. A change from "12345" to "" is still sent to Adjust.
        if (customerId == lastExternalDeviceId) return
        runCatching {
            Adjust.setExternalDeviceIdInDelay(customerId)
            lastExternalDeviceId = customerId
            Log.i(TAG, "setExternalDeviceIdInDelay customerId=${customerId.ifEmpty { "<empty>" }} from $uri")
        }.onFailure { e ->
            Log.e(TAG, "updateCustomerId failed: $uri", e)
        }
    }

    private fun applyDepositParams(event: AdjustEvent, params: Map<String, String>) {
        // Amount must parse as an Int. "100" gives revenue 100.0, while "99.5" gives null, so no
        // revenue is set.
        val amount = param(params, PARAM_AMOUNT)?.toIntOrNull()
        val currency = param(params, PARAM_CURRENCY)
        val orderId = param(params, PARAM_ORDER_ID)

        if (amount != null && !currency.isNullOrBlank()) {
            event.setRevenue(amount.toDouble(), currency)
        }
        if (!orderId.isNullOrBlank()) {
            event.setDeduplicationId(orderId)
        }
    }

    private fun attachCustomerIdIfMissing(event: AdjustEvent, params: Map<String, String>) {
        if (param(params, PARAM_CUSTOMER_ID) == null) {
            attachCustomerIdIfPresent(event)
        }
    }

    /**
     * Matching ignores case and takes the first matching entry, so "CustomerId" is found. A blank
     * value counts as absent.
     */
    private fun param(params: Map<String, String>, name: String): String? =
        params.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.takeIf { it.isNotBlank() }

    private fun loadCachedCustomerId(): String? {
        val context = appContext ?: return null
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CUSTOMER_ID, null)
            ?.takeIf { it.isNotBlank() }
    }

    private fun persistCustomerId(customerId: String) {
        // The in-memory value is set even before init, so events can carry the id before it is
        // persisted.
        cachedCustomerId = customerId.takeIf { it.isNotBlank() }
        val context = appContext ?: return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (customerId.isBlank()) {
            prefs.edit().remove(KEY_CUSTOMER_ID).apply()
        } else {
            prefs.edit().putString(KEY_CUSTOMER_ID, customerId).apply()
        }
    }
}
