/*
 * Starts the H5 event tracker at launch and passes memory-trim callbacks to the WebView guard.
 */
package com.talbera.app

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AdjustH5EventTracker.init(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        WebViewMemoryGuard.trimCaches()
    }
}
