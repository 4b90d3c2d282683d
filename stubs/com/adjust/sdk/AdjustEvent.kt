// Stand-in for the Adjust SDK's event: holds what the app sets, for the stand-in's log line.
package com.adjust.sdk

class AdjustEvent(private val eventToken: String) {
    private var revenue: Double? = null
    private var currency: String? = null
    private var deduplicationId: String? = null
    private val callbackParameters = linkedMapOf<String, String>()

    fun addCallbackParameter(key: String, value: String) {
        callbackParameters[key] = value
    }

    /**
     * Stores any values unchecked in this stub; Adjust rejects a negative revenue or empty
     * currency.
     */
    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setDeduplicationId(deduplicationId: String) {
        this.deduplicationId = deduplicationId
    }

    override fun toString(): String =
        "token=$eventToken revenue=$revenue currency=$currency deduplicationId=$deduplicationId " +
            "callbackParameters=$callbackParameters"
}
