/*
 * Drives MainActivity through Robolectric controllers and checks it from outside. WebView shadows
 * record loaded URLs, evaluated scripts and clear-cache and destroy calls, the activity shadow
 * holds started intents, and the Adjust log lines show what the trackers sent. Each test first
 * resets the tracker object onto this test's Application.
 */
package com.talbera.app

import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetTracker(app)

    /**
     * With a null link this uses the launcher intent, otherwise an explicit VIEW intent; setup()
     * runs the activity through onResume.
     */
    private fun launch(link: String? = null) = Robolectric.buildActivity(
        MainActivity::class.java,
        if (link == null) app.packageManager.getLaunchIntentForPackage(app.packageName)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java),
    ).setup()

    private fun MainActivity.webView() = findViewById<WebView>(R.id.web_view)

    @Test
    fun startConfiguresTheWebViewLoadsHomeAndInjectsThePolyfill() {
        val webView = launch().get().webView()
        val shadow = shadowOf(webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals("https://h5.promo.example/", shadow.lastLoadedUrl)
        // The test calls onPageFinished itself, and the polyfill must then be the last script
        // evaluated.
        shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        assertEquals(WebShareHelper.POLYFILL_SCRIPT, shadow.lastEvaluatedJavascript)
    }

    @Test
    fun pageLinksOfTheEventSchemeAreConsumedAndTracked() {
        val webView = launch().get().webView()
        val client = shadowOf(webView).webViewClient
        // The event link is consumed and tracked, while the ordinary https page returns false so
        // that the WebView loads it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "adjusth5event://register?customerId=7"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.promo.example/page"))
        assertEquals("7", storedCustomerId(app))
        assertEquals(
            listOf(
                "setExternalDeviceIdInDelay externalDeviceId=7",
                "trackEvent token=phylqa revenue=null currency=null deduplicationId=null " +
                    "callbackParameters={customerId=7}",
            ),
            adjustLogs(),
        )
    }

    @Test
    fun brandedLaunchLinkIsAttributedWithTheStoredCustomerId() {
        // Writing the id and then resetting again means the tracker starts with customer id 9
        // already stored, as it would after an earlier run.
        customerIdPrefs(app).edit().putString("adjust_customer_id", "9").commit()
        resetTracker(app)
        // Only the branded link produces processDeeplink and an event carrying customerId=9; the
        // link to other.example sends nothing.
        launch("https://link.promo.example/p?c=1")
        launch("https://other.example/p")
        assertEquals(
            listOf(
                "processDeeplink uri=https://link.promo.example/p?c=1",
                "trackEvent token=ngh8oy revenue=null currency=null deduplicationId=null " +
                    "callbackParameters={customerId=9}",
            ),
            adjustLogs(),
        )
    }

    @Test
    fun shareBridgeOpensASendChooser() {
        val activity = launch().get()
        // The bridge is looked up under the same name the activity registered, and its share
        // method is called by reflection, as JavaScript would call it.
        val bridge = shadowOf(activity.webView()).getJavascriptInterface(MainActivity.SHARE_BRIDGE)
        val share = bridge.javaClass.getMethod("share", String::class.java, String::class.java, String::class.java)
        // A blank text with a null url starts no activity.
        share.invoke(bridge, "Title", " ", null)
        assertNull(shadowOf(activity).nextStartedActivity)
        share.invoke(bridge, "Title", "Text", "https://h5.promo.example/x")
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text and the url are joined by a newline into the shared text.
        assertEquals("Text\nhttps://h5.promo.example/x", send.getStringExtra(Intent.EXTRA_TEXT))
        // The polyfill passes '' when the page gives no title: the chooser falls back to its own.
        share.invoke(bridge, "", "Text", "")
        val untitled = shadowOf(activity).nextStartedActivity
        assertEquals(app.getString(R.string.share_chooser_title), untitled.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun trimClearsTheWebViewCacheOnlyWhileTheActivityLives() {
        val controller = launch()
        val shadow = shadowOf(controller.get().webView())
        // While the activity lives, the trim reaches its WebView and clears the cache.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertTrue(shadow.wasClearCacheCalled())
        controller.destroy()
        // After destroy the activity has unbound, so the guard logs a skip instead.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertEquals("trim skipped: no active WebView host", ShadowLog.getLogsForTag("WebViewMemoryGuard").last().msg)
    }

    @Test
    fun destroyReleasesTheWebViewAndItsStorage() {
        val controller = launch()
        val webView = controller.get().webView()
        // Files placed in the WebView data and cache folders let the test prove that destroy
        // deletes both folders, not just their contents.
        val dirs = listOf(File(app.applicationInfo.dataDir, "app_webview"), File(app.cacheDir, "WebView"))
        dirs.forEach { File(it, "data").apply { parentFile!!.mkdirs() }.writeText("x") }
        controller.destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertFalse(dirs.any { it.exists() })
    }
}
