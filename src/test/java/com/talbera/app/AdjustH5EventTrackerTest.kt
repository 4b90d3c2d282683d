/*
 * Feeds adjusth5event links to the H5 event tracker and checks its return value, the Adjust log
 * lines and the stored customer id.
 */
package com.talbera.app

import android.content.Context
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The stand-in SDK's log lines: what the app sent to Adjust. */
fun adjustLogs(): List<String> = ShadowLog.getLogsForTag("Adjust").map { it.msg }

/** The tracker is an object that outlives each test's Application: start it afresh on this one. */
fun resetTracker(app: Context) {
    // Nulls these three fields by reflection; the object's fields are static, so null serves as
    // the receiver.
    for (name in listOf("appContext", "cachedCustomerId", "lastExternalDeviceId")) {
        AdjustH5EventTracker::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    AdjustH5EventTracker.init(app)
}

/** The tracker's prefs file, which keeps the customerId between runs. */
fun customerIdPrefs(app: Context) = app.getSharedPreferences("h5_shell_prefs", Context.MODE_PRIVATE)

fun storedCustomerId(app: Context): String? = customerIdPrefs(app).getString("adjust_customer_id", null)

@RunWith(RobolectricTestRunner::class)
class AdjustH5EventTrackerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetTracker(app)

    private fun handle(link: String) = AdjustH5EventTracker.handle(Uri.parse(link))

    @Test
    fun depositSendsRevenueDeduplicationIdAndNonBlankParameters() {
        // Both the hierarchical and the opaque form of the scheme are consumed, and the expected
        // log leaves the blank note out of the callback parameters.
        assertTrue(handle("adjusth5event://deposit?amount=100&currency=USD&orderId=A1&note="))
        assertTrue(handle("adjusth5event:deposit?amount=99.5&currency=EUR"))
        // Only the first event carries an orderId, which becomes its deduplication id; the second
        // event logs no revenue, currency or deduplication id.
        assertEquals(
            listOf(
                "trackEvent token=2rolf7 revenue=100.0 currency=USD deduplicationId=A1 " +
                    "callbackParameters={amount=100, currency=USD, orderId=A1}",
                "trackEvent token=2rolf7 revenue=null currency=null deduplicationId=null " +
                    "callbackParameters={amount=99.5, currency=EUR}",
            ),
            adjustLogs(),
        )
    }

    @Test
    fun unknownActionIsConsumedWithoutEventAndOtherSchemesAreNot() {
        // An unknown action still returns true, so the WebView never loads it, yet nothing reaches
        // Adjust; an https link returns false.
        assertTrue(handle("adjusth5event://logout?customerId=1"))
        assertFalse(handle("https://h5.promo.example/deposit?amount=1"))
        assertEquals(emptyList<String>(), adjustLogs())
    }

    @Test
    fun registerAndUpdateCustomerIdStoreAndClearTheId() {
        // register stores the id, sends it as the external device id and adds it as a callback
        // parameter of its own event.
        handle("adjusth5event://register?customerId=42")
        assertEquals("42", storedCustomerId(app))
        // The deposit that follows picks up customerId=42 as an extra callback parameter.
        handle("adjusth5event://deposit?amount=5&currency=USD")
        // updateCustomerId with no customerId removes the stored id and sends an empty external
        // device id.
        handle("adjusth5event://updateCustomerId")
        assertNull(storedCustomerId(app))
        assertEquals(
            listOf(
                "setExternalDeviceIdInDelay externalDeviceId=42",
                "trackEvent token=phylqa revenue=null currency=null deduplicationId=null " +
                    "callbackParameters={customerId=42}",
                "trackEvent token=2rolf7 revenue=5.0 currency=USD deduplicationId=null " +
                    "callbackParameters={amount=5, currency=USD, customerId=42}",
                "setExternalDeviceIdInDelay externalDeviceId=",
            ),
            adjustLogs(),
        )
    }
}
