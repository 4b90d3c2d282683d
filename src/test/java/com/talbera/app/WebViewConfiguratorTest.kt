/*
 * Applies the configurator twice to a bare WebView in a plain activity. It then checks the
 * settings, cookies and background colour, and that the user agent gains one suffix only once.
 */
package com.talbera.app

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewConfiguratorTest {
    @Test
    fun applySetsWhatThePageNeedsAndAppendsTheUserAgentSuffixOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        // orEmpty turns a null default agent into an empty prefix for the check below.
        val defaultAgent = webView.settings.userAgentString.orEmpty()
        WebViewConfigurator.apply(webView, activity)
        val agent = webView.settings.userAgentString
        WebViewConfigurator.apply(webView, activity)

        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(CookieManager.getInstance().acceptCookie())
        assertEquals(activity.getColor(R.color.splash_background), shadowOf(webView).backgroundColor)
        // For a default agent D, the result must be D, a space and a non-empty suffix.
        assertTrue(agent.startsWith("$defaultAgent ") && agent.length > defaultAgent.length + 1)
        assertEquals(agent, webView.settings.userAgentString)
    }
}
