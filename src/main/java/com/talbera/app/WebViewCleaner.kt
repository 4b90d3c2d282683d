/*
 * Tears down a WebView and wipes WebView data on disk. destroy detaches and destroys one view,
 * then flushes cookies. deleteWebViewStorage removes the known WebView data and cache folders.
 * releaseAll runs both, in that order.
 */
package com.talbera.app

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File

/** WebView 销毁与缓存清理 */
object WebViewCleaner {
    private const val TAG = "WebViewCleaner"

    /**
     * Each folder is skipped if it is missing. A failed delete is logged, and the remaining
     * folders are still tried.
     */
    fun deleteWebViewStorage(context: Context) {
        val dataDir = context.applicationInfo.dataDir
        listOf(
            File(dataDir, "app_webview"),
            File(dataDir, "app_hws_webview"),
            File(context.cacheDir, "WebView"),
            File(context.cacheDir, "org.chromium.android_webview"),
        ).forEach { dir ->
            if (dir.exists()) {
                runCatching {
                    dir.deleteRecursively()
                    Log.d(TAG, "deleted ${dir.absolutePath}")
                }
                    .onFailure { Log.w(TAG, "delete failed: ${dir.absolutePath}", it) }
            }
        }
    }

    fun destroy(webView: WebView?, root: ViewGroup?) {
        val wv = webView ?: return
        runCatching {
            wv.stopLoading()
            // Plain clients replace the app's own clients, so no app callbacks run during
            // teardown.
            wv.webChromeClient = WebChromeClient()
            wv.webViewClient = WebViewClient()
            wv.loadUrl("about:blank")
            wv.clearHistory()
            wv.clearCache(true)
            wv.clearFormData()
            wv.settings.javaScriptEnabled = false
            wv.onPause()
            wv.pauseTimers()
            wv.removeAllViews()
            (wv.parent as? ViewGroup)?.removeView(wv)
            root?.removeView(wv)
            wv.destroy()
        }.onFailure { Log.w(TAG, "WebView destroy failed", it) }

        // This runs even if the teardown above threw, so pending cookies are still written to
        // storage.
        runCatching { CookieManager.getInstance().flush() }
            .onFailure { Log.w(TAG, "Cookie flush failed", it) }
    }

    fun releaseAll(context: Context, webView: WebView?, root: ViewGroup?) {
        destroy(webView, root)
        deleteWebViewStorage(context)
    }
}
