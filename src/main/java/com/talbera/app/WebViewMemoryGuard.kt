/*
 * Holds a weak reference to the current H5WebViewHost, so trimCaches can reach it without keeping
 * it alive.
 */
package com.talbera.app

import android.util.Log
import java.lang.ref.WeakReference

/** 清理当前绑定的 WebView 宿主的缓存（调用 H5WebViewHost.trimWebViewMemory） */
object WebViewMemoryGuard {
    private const val TAG = "WebViewMemoryGuard"
    private var hostRef: WeakReference<H5WebViewHost>? = null

    fun bind(host: H5WebViewHost) {
        hostRef = WeakReference(host)
    }

    fun unbind(host: H5WebViewHost) {
        // Clears the binding only when this same host is still bound, so an older host that
        // unbinds late leaves a newer binding in place.
        if (hostRef?.get() === host) {
            hostRef = null
        }
    }

    fun trimCaches() {
        val host = hostRef?.get()
        if (host == null) {
            Log.d(TAG, "trim skipped: no active WebView host")
            return
        }
        host.trimWebViewMemory()
    }
}
