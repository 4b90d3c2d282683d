/*
 * Applies one fixed setup to a WebView before use. The order is: device memory tweaks, view
 * appearance and focus, cookie acceptance, a wide set of WebSettings and a user agent marker.
 * After these come optional dark mode and pre-raster settings, each gated by a g.P feature check.
 * An exception from the dark mode branches stops all remaining steps of apply.
 */
package com.talbera.app

import B0.g
import D0.d_2
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import g0.y_2
import k0.a_2
import l0.j_2

/** WebView 与 Cookie 统一配置 */
object WebViewConfigurator {
    private const val TAG = "WebViewConfigurator"
    private const val USER_AGENT_PACKAGE_SUFFIX = "com.bingoplus.lite"

    /**
     * Appends the suffix only when it is absent, so a repeated apply keeps one copy. For example,
     * "Mozilla/5.0 X" becomes "Mozilla/5.0 X com.bingoplus.lite" once.
     */
    private fun applyUserAgent(settings: WebSettings) {
        val ua = settings.userAgentString.orEmpty()
        settings.userAgentString = if (!ua.contains(USER_AGENT_PACKAGE_SUFFIX)) {
            "$ua $USER_AGENT_PACKAGE_SUFFIX"
        } else {
            ua
        }
        Log.i(TAG, "userAgent: ${settings.userAgentString}")
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun apply(webView: WebView, context: Context) {
        WebViewDeviceCompat.applyMemoryOptimizations(webView, context)
        // Fills unpainted page areas with the splash background color.
        webView.setBackgroundColor(context.getColor(R.color.splash_background))
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.requestFocus()

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Third-party cookies are allowed for this view only, while cookie acceptance applies
            // globally.
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            textZoom = 100
            allowFileAccess = true
            allowContentAccess = true
            // Compatibility mode lets an HTTPS page load some insecure HTTP content instead of
            // blocking all of it.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            mediaPlaybackRequiresUserGesture = false
            setSupportMultipleWindows(true)
            loadsImagesAutomatically = true
            blockNetworkImage = false
            defaultTextEncodingName = "utf-8"
            cacheMode = WebSettings.LOAD_DEFAULT
            setGeolocationEnabled(true)
            // Called only on Android O (API 26) or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                d_2.A(this)
            }
            applyUserAgent(this)
        }

        if (g.P("FORCE_DARK")) {
            webView.settings.apply {
                // j_2.c.a() is tried before j_2.c.b(). If neither holds, the throw leaves apply
                // here, and the later steps never run.
                if (j_2.c.a()) {
                    @Suppress("DEPRECATION")
                    y_2.f(this)
                } else if (j_2.c.b()) {
                    a_2.a(this).k()
                } else {
                    throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                }
            }
        }

        if (g.P("ALGORITHMIC_DARKENING")) {
            webView.settings.apply {
                if (j_2.a.b()) {
                    a_2.a(this).j()
                } else {
                    throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                }
            }
        }

        if (g.P("OFF_SCREEN_PRERASTER")) {
            // Turns off pre-rastering for off-screen content; the log ties this to saving memory.
            webView.settings.setOffscreenPreRaster(false)
            Log.i(TAG, "offscreenPreRaster=false (game memory)")
        }
    }
}
