// Stand-in for a shrunk androidx.webkit name: the framework's force-dark setter.
package g0

import android.webkit.WebSettings

object y_2 {
    @Suppress("DEPRECATION")
    fun f(settings: WebSettings) {
        settings.forceDark = WebSettings.FORCE_DARK_OFF
    }
}
