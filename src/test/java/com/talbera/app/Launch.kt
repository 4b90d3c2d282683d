/*
 * Resolves the activity as the system would, from the launcher intent or from a VIEW intent
 * limited to the app's package, so the manifest's filters choose what starts. setup() then takes
 * that activity to resumed; Robolectric has already created App by this point.
 */
package com.talbera.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start: runs the app in Robolectric as Android does, App and then the activity that its
 * launch intent resolves to, with the logs on the console. Not part of the plain test run.
 *   mvn -q test -Dtest=Launch [-Dlink=URL] [-Dopen="URL URL ..."]
 * -Dlink makes the launch intent a VIEW of that link; -Dopen hands each URL in turn to the
 * activity's WebView client as a page navigation.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    companion object {
        @BeforeClass
        @JvmStatic
        fun streamLogs() {
            // Echoes every log line, with its tag, to standard output as well.
            ShadowLog.stream = System.out
        }
    }

    @Test
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val link = System.getProperty("link")
        val intent = if (link.isNullOrBlank()) {
            // The !! fails the run if the package declares no launcher activity.
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        }
        // A link that no activity matches stops here with an error that names the intent.
        val activityInfo = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: error("no activity of ${app.packageName} handles $intent")
        // Setting the class makes the intent explicit, the way the system delivers it to the
        // chosen activity.
        intent.setClassName(app, activityInfo.name)
        println("start ${app.javaClass.name}, then ${activityInfo.name} with $intent")
        val activity = Robolectric.buildActivity(Class.forName(activityInfo.name) as Class<Activity>, intent)
            .setup().get()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        // A missing property yields no URLs, and the blanks left by repeated spaces are dropped.
        for (url in System.getProperty("open").orEmpty().split(' ').filter { it.isNotBlank() }) {
            println("open $url -> consumed=${client.shouldOverrideUrlLoading(webView, url)}")
        }
    }
}
