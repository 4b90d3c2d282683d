// Stand-in for the Adjust attribution SDK, which can't be had here: no network, each call
// writes one log line (tag "Adjust") with all that it received.
package com.adjust.sdk

import android.content.Context
import android.util.Log

object Adjust {
    private const val TAG = "Adjust"

    fun processDeeplink(deeplink: AdjustDeeplink, context: Context) {
        Log.i(TAG, "processDeeplink uri=${deeplink.uri}")
    }

    fun trackEvent(event: AdjustEvent) {
        Log.i(TAG, "trackEvent $event")
    }

    fun setExternalDeviceIdInDelay(externalDeviceId: String) {
        Log.i(TAG, "setExternalDeviceIdInDelay externalDeviceId=$externalDeviceId")
    }
}
