/*
 * Runs the page screen. onCreate configures the WebView, sets its client and the JavaScript share
 * bridge, registers with the memory guard and reports any launch link before it loads the home
 * URL, and onNewIntent reports later links the same way. The client lets the H5 event tracker
 * claim each navigation and injects the share polyfill after every page; the polyfill and the
 * bridge share one name. onDestroy unbinds from the guard before it releases the WebView, so a
 * later trim is skipped.
 */
package com.talbera.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import f.j_2

/** 启动页：承载 H5 WebView，转交链接、分享与内存清理 */
class MainActivity : j_2(), H5WebViewHost {
    private lateinit var root: ViewGroup
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        root = findViewById(R.id.root)
        webView = findViewById(R.id.web_view)
        WebViewConfigurator.apply(webView, this)
        webView.webViewClient = H5WebViewClient()
        // The bridge is added before the first loadUrl, because an interface only becomes visible
        // to JavaScript from the next page load.
        webView.addJavascriptInterface(ShareBridge(), SHARE_BRIDGE)
        WebViewMemoryGuard.bind(this)
        intent?.data?.let { AdjustDeepLinkTracker.handle(this, it) }
        webView.loadUrl(getString(R.string.home_url))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { AdjustDeepLinkTracker.handle(this, it) }
    }

    override fun trimWebViewMemory() = webView.clearCache(false)

    override fun onDestroy() {
        WebViewMemoryGuard.unbind(this)
        WebViewCleaner.releaseAll(this, webView, root)
        super.onDestroy()
    }

    private class H5WebViewClient : WebViewClient() {
        /** 返回 true 表示链接已由 AdjustH5EventTracker 处理，WebView 不再加载 */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            AdjustH5EventTracker.handle(Uri.parse(url))

        override fun onPageFinished(view: WebView, url: String?) {
            view.evaluateJavascript(WebShareHelper.POLYFILL_SCRIPT, null)
        }
    }

    private inner class ShareBridge {
        @JavascriptInterface
        fun share(title: String?, text: String?, url: String?) =
            WebShareHelper.openShareChooser(this@MainActivity, title, text, url)
    }

    /**
     * If the script has no window.<name>.share( call, the !! throws while MainActivity is
     * initialised.
     */
    companion object {
        /** The name that WebShareHelper.POLYFILL_SCRIPT calls as window.<name>.share */
        internal val SHARE_BRIDGE =
            Regex("""window\.(\w+)\.share\(""").find(WebShareHelper.POLYFILL_SCRIPT)!!.groupValues[1]
    }
}
